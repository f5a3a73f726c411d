package de.obvara.security.signature.policy;

import java.util.List;

/**
 * A commitment type indication (e.g. proof of origin), identified by its OID.
 */
public interface ICommitmentTypeIndication {

	public String getOID();

	public List<IQualifier> getQualifiers();
}
