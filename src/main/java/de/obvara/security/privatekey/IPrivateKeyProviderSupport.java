package de.obvara.security.privatekey;

/**
 * An object (e.g. a certificate) that knows the {@link IPrivateKeyProvider} holding its private key.
 */
public interface IPrivateKeyProviderSupport {

	/**
	 * The key provider that came with this object, or <code>null</code>.
	 */
	IPrivateKeyProvider getKeyProvider();
}
