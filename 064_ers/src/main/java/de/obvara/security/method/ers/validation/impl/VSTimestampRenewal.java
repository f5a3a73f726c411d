/*
 * Renewal state for a timestamp renewal, adding a signature algorithm name and a key size in bits
 * to the inherited dates.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.validation.IVSTimestampRenewal;

/**
 * Implementation of {@link IVSTimestampRenewal} for Evidence Record.
 * 
 */
public class VSTimestampRenewal extends VSRenewal implements IVSTimestampRenewal{

	private String signatureAlgorithm;

	/**
	 * Zero until setKeyBitSize is called, because the field is a primitive int; the algorithm name
	 * stays null until set.
	 */
	private int keyBitSize;

	public VSTimestampRenewal() {
		super();
	}
	
	public VSTimestampRenewal(int state) {
		super(state);
	}

	public int getKeyBitSize() {
		return keyBitSize;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setKeyBitSize(int keyBitSize) {
		this.keyBitSize = keyBitSize;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
}
