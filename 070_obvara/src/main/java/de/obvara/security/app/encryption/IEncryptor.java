package de.obvara.security.app.encryption;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.app.crypt.IEncryptedData;

/**
 * An application for encrypting data.
 * 
 * An encryptor is some endpoint of a communication channel that is able to
 * encrypt a message to hide the contents of its original content.
 * 
 */
public interface IEncryptor extends ISecurityApplication {

	/**
	 * Encrypt data
	 * 
	 * @param buffer
	 * @return The encrypted data
	 */
	public abstract IEncryptedData encrypt(byte[] buffer)
			throws EncryptorException;

	/**
	 * The certificate whose public key the data is encrypted for.
	 */
	public IX509PublicKeyCertificate getCertificate();

}
