package de.obvara.security.signature.attribute;

import de.obvara.security.signature.policy.ICommitmentTypeIndication;

/**
 * The commitment type indications of a signature.
 */
public interface ICommitmentTypeIndicationAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.16";

	public ICommitmentTypeIndication[] getCommitmentTypeIndications();
}
