package de.obvara.security.app.decryption;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509Certificate;

/**
 * A application for decrypting data with some private key.
 * 
 * A decryptor is a security device for decrypting data for some specific public
 * key X509Certificate.
 * 
 */
public interface IDecryptor extends ISecurityApplication {

	/**
	 * Decrypt the data in {@link IEncryptedData} and return the result in
	 * {@link IDecryptedData}.
	 * 
	 * @param encryptedData
	 * @return The DecryptedData
	 * @throws DecryptorException
	 */
	public abstract IDecryptedData decrypt(IEncryptedData encryptedData)
			throws DecryptorException, SecurityApplicationException;

	/**
	 * Get the public key certificate for which this device decrypts data.
	 */
	public abstract IX509Certificate getCertificate() throws DecryptorException;

}
