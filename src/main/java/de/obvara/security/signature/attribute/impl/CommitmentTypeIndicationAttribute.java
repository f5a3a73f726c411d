/*
 * Holds the commitment type indications of a signature attribute and returns them unchanged,
 * reporting the interface's fixed OID.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ICommitmentTypeIndicationAttribute;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;

/**
 * A plain {@link ICommitmentTypeIndicationAttribute}.
 */
public class CommitmentTypeIndicationAttribute implements ICommitmentTypeIndicationAttribute {

	private final ICommitmentTypeIndication[] commitmentTypeIndications;

	public CommitmentTypeIndicationAttribute(ICommitmentTypeIndication[] commitmentTypeIndications) {
		super();
		// A null argument becomes an empty array, so getCommitmentTypeIndications never returns
		// null; a given array is stored as the same reference.
		this.commitmentTypeIndications = commitmentTypeIndications == null ? new ICommitmentTypeIndication[0]
				: commitmentTypeIndications;
	}

	@Override
	public ICommitmentTypeIndication[] getCommitmentTypeIndications() {
		return commitmentTypeIndications;
	}

	@Override
	public String getOID() {
		return OID;
	}
}
