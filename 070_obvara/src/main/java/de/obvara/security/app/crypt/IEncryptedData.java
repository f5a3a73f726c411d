package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocatorSupport;

/**
 * A protocol enhanced abstraction for access to encrypted content in a
 * transparently abstract way.
 * <p>
 * An IEncryptedData object descibes a single, encrypted artefact. In the most
 * simple case this could be provided as a byte array, but it makes perfect
 * sense to keep large amounts of the encrypted data on some disk or web storage
 * system.
 * 
 *
 */
public interface IEncryptedData extends ILocatorSupport {

	/**
	 * A speaking name describing the key encryption algorithm used for the key.
	 * If the name is not known, use {@link #getAlgorithmOID()} as a replacement.
	 * 
	 * @return A speaking name for the algorithm.
	 */
	public String getAlgorithmName();

	/**
	 * The OID identifying the exact key encryption algorithm used for the key.
	 * 
	 * @return THe OID string describing the algorithm.
	 */
	public String getAlgorithmOID();

}
