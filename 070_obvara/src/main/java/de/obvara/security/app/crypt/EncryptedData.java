/*
 * Holds a locator for the encrypted content together with the algorithm OID and an optional
 * readable name; while no name is set, the OID stands in for it.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * The default implementation of the {@link IEncryptedData} protocol.
 * 
 *
 */
public class EncryptedData implements IEncryptedData {

	private ILocator locator;

	private String algorithmOID;

	private String algorithmName;

	/**
	 * This constructor leaves the OID null, so the name and the OID stay null until set, and
	 * toString then yields "null(null)".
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
		// With only an OID set, the name falls back to that OID, so toString shows the OID twice,
		// as "oid(oid)".
		if (algorithmName == null) {
			return getAlgorithmOID();
		}
		return algorithmName;
	}

	public String getAlgorithmOID() {
		return algorithmOID;
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * Set a speaking name for the algorithm.
	 * 
	 * @param algorithmName
	 */
	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	@Override
	public String toString() {
		return getAlgorithmName() + "(" + getAlgorithmOID() + ")";
	}

}
