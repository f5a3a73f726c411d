package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocatorSupport;

/**
 * Encrypted content together with the symmetric algorithm and the recipient key agreement needed
 * to decrypt it.
 */
public interface IEncryptedData extends ILocatorSupport {
	/**
	 * The (human readable) name of the algorithm used for the symmetric key
	 * encryption.
	 * 
	 * @return The name of the algorithm, or its oid if no name is set.
	 */
	public String getAlgorithmName();

	/**
	 * The oid of the algorithm used for the symmetric key encryption.
	 * 
	 * @return The symmetric key algorithm.
	 */
	public String getAlgorithmOID();

	/**
	 * The abstraction of a RecipientInfo structure.
	 * 
	 * @return The abstraction of a RecipientInfo structure.
	 */
	public IKeyAgreement getKeyAgreement();
}
