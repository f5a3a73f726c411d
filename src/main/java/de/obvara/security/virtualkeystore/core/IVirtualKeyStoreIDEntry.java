package de.obvara.security.virtualkeystore.core;

/**
 * An entry that also holds the private key of its certificate (an identity).
 */
public interface IVirtualKeyStoreIDEntry extends IVirtualKeyStoreEntry, IPrivateKeySupport {

	/**
	 * Where the private key is read from; null if the entry reads it itself.
	 */
	IPrivateKeyResolver getPrivateKeyResolver();
}
