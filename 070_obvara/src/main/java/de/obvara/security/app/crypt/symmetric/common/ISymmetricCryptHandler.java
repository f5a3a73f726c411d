package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.tools.presentation.IPresentationSupport;

import javax.crypto.SecretKey;

/**
 * A protocol for symmetric encryption/decryption comparable to AES (Advanced
 * Encryption Standard)
 * 
 *
 */
public interface ISymmetricCryptHandler extends ISecurityApplication, IPresentationSupport {

	public byte[] decrypt(IKeyEncryptedData encryptedData) throws SymmetricDecryptorException;

	public IKeyEncryptedData encrypt(byte[] content) throws SymmetricEncryptorException;

	public IKeyEncryptedData encrypt(byte[] content, SecretKey secretKey)
			throws SymmetricEncryptorException;

	public SecretKey generateKey() throws SymmetricEncryptorException;

	/**
	 * A speaking name describing the key algorithm used for the symmetric key. If
	 * the name is not known, use {@link #getAlgorithmOID()} as a replacement.
	 * <p>
	 * It is highly recommended, that the implementation returns the same value as
	 * the instance implementing {@link #getLabel()}
	 * 
	 * @return A speaking name for the algorithm.
	 */
	public String getAlgorithmName();

	/**
	 * The OID identifying the exact key algorithm used for the symmetric key.
	 * 
	 * @return THe OID string describing the algorithm.
	 */
	public String getAlgorithmOID();

	/**
	 * Check if the current "crypt engine" supports this algorithm. This would e.g.
	 * be possible by searching for a provider ('SunJCE') and a cipher algorithm
	 * ('AES').
	 * 
	 * @return If the algorithm is supported in this case.
	 */
	public boolean isSupported();

	/**
	 * Given a prebuild key, parse this in to a {@link SecretKey} that may be
	 * further used for encryption.
	 * <p>
	 * The raw format of the passed {@link SecretKey} is algorithm specific.
	 * 
	 * @return The parsed {@link SecretKey}.
	 * @throws SymmetricDecryptorException
	 */
	public SecretKey parseKey(byte[] encodedKey) throws SymmetricDecryptorException;

}
