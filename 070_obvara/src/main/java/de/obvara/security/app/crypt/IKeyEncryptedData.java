package de.obvara.security.app.crypt;

/**
 * A protocol for generic key encrypted data.
 * 
 *
 */
public interface IKeyEncryptedData extends IEncryptedData {

	/**
	 * Generic parameters (algorithm and device/provider dependent) required for
	 * decryption. Optional.
	 * 
	 * @return DER encoded data
	 */
	public byte[] getAlgorithmParameters();

	/**
	 * The DER encoded key used to encrypt the data. This may be the encoded PKCS#8
	 * privateKeyInfo structure.
	 * 
	 * @return DER encoded data
	 */
	public byte[] getKey();

}
