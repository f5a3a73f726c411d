/*
 * Holds the algorithm OID, an optional display name, a key agreement and raw algorithm parameters
 * for one piece of encrypted data, bound to a locator. The OID can only be given through a
 * constructor. The name, parameters and key agreement are set afterwards through setters. When no
 * name is set, the name falls back to the OID, and toString relies on that.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

public class EncryptedData implements IEncryptedData {

	private ILocator locator;

	private String algorithmOID;

	private String algorithmName;

	private IKeyAgreement keyAgreement;

	private byte[] algorithmParameters;

	/**
	 * With this constructor the OID stays null, so toString yields "null(null)" until a name is
	 * set.
	 */
	public EncryptedData(ILocator locator) {
		super();
		this.locator = locator;
	}

	public EncryptedData(ILocator locator, String algorithmOID) {
		super();
		this.locator = locator;
		this.algorithmOID = algorithmOID;
	}

	public String getAlgorithmName() {
		if (algorithmName == null) {
			return getAlgorithmOID();
		}
		return algorithmName;
	}

	public String getAlgorithmOID() {
		return algorithmOID;
	}

	public byte[] getAlgorithmParameters() {
		return algorithmParameters;
	}

	public IKeyAgreement getKeyAgreement() {
		return keyAgreement;
	}

	public ILocator getLocator() {
		return locator;
	}

	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	/**
	 * The array is stored as given, so later changes by the caller show through
	 * getAlgorithmParameters.
	 */
	public void setAlgorithmParameters(byte[] algorithmParameters) {
		this.algorithmParameters = algorithmParameters;
	}

	public void setKeyAgreement(IKeyAgreement keyAgreement) {
		this.keyAgreement = keyAgreement;
	}

	@Override
	public String toString() {
		return getAlgorithmName() + "(" + getAlgorithmOID() + ")";
	}

}
