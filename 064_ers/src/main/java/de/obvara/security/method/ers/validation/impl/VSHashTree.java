/*
 * Validation state for a reduced hash tree, which also records the name of the digest algorithm
 * used for it.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.ers.validation.IVSHashTree;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.DefaultValidationTarget;

/**
 * Implementation of {@link IVSHashTree} for Evidence Record.
 * 
 */
public class VSHashTree extends CommonValidationState implements IVSHashTree {

	/**
	 * Null until setDigestAlgorithm is called.
	 */
	private String digestAlgorithm;
	
	public VSHashTree(IPartialHashTree hashTree) {
		// A null tree gives a null target instead of a wrapper around null, so an archive
		// timestamp without a reduced hash tree still gets a state.
		super(hashTree == null ? null : new DefaultValidationTarget(hashTree));
	}

	public VSHashTree(IPartialHashTree hashTree, int state) {
		super(hashTree == null ? null : new DefaultValidationTarget(hashTree), state);
	}

	public VSHashTree(IVSHashTree state) {
		super(state);
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}
}
