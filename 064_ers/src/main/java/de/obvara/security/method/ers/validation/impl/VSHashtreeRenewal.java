/*
 * Renewal state for a hash-tree renewal; it adds a digest algorithm name to the validity end and
 * renewal dates of VSRenewal, and the name stays null until set.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;

/**
 * Implementation of {@link IVSHashtreeRenewal} for Evidence Record.
 * 
 */
public class VSHashtreeRenewal extends VSRenewal implements IVSHashtreeRenewal{

	private String digestAlgorithm;

	public VSHashtreeRenewal() {
		super();
	}
	
	public VSHashtreeRenewal(int state) {
		super(state);
	}
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}
}
