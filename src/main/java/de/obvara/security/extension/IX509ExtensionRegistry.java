package de.obvara.security.extension;

/**
 * The handlers of X.509 extensions, by OID.
 */
public interface IX509ExtensionRegistry {

	/**
	 * The handler registered for oid.
	 */
	public IX509ExtensionHandler lookupExtensionHandler(String oid);

	public void registerExtensionHandler(IX509ExtensionHandler handler);

	public void unregisterExtensionHandler(IX509ExtensionHandler handler);
}
