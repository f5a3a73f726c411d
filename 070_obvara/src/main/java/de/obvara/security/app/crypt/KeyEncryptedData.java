/*
 * Adds the encoded key and optional algorithm parameters to the locator and OID of EncryptedData;
 * the getters return the very arrays passed in.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * The implementation of {@link IKeyEncryptedData} based on the standard
 * {@link EncryptedData} class.
 * 
 *
 */
public class KeyEncryptedData extends EncryptedData implements IKeyEncryptedData {

	private byte[] algorithmParameters;

	private byte[] key;

	public KeyEncryptedData(ILocator locator, String algorithmOID, byte[] key) {
		super(locator, algorithmOID);
		this.key = key;
	}

	/**
	 * Chains to the three-argument constructor; built through that one alone, the parameters stay
	 * null.
	 */
	public KeyEncryptedData(ILocator locator, String algorithmOID, byte[] key, byte[] algorithmParameters) {
		this(locator, algorithmOID, key);
		this.algorithmParameters = algorithmParameters;
	}

	public byte[] getAlgorithmParameters() {
		return algorithmParameters;
	}

	public byte[] getKey() {
		return key;
	}

}
