/*
 * An explicit policy id: the OID and qualifiers come from the superclass, plus a digest of the
 * policy document that may stay null.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.digest.IDigest;

/**
 * A plain {@link IPolicyId}.
 */
public class PolicyId extends QualifiedIdObject implements IPolicyId {

	private IDigest digest;

	public PolicyId(String oid) {
		super(oid);
	}

	public PolicyId(String oid, IDigest digest) {
		super(oid);
		this.digest = digest;
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	/**
	 * The digest can change after construction, unlike the OID; equality still uses only the OID.
	 */
	public void setDigest(IDigest digest) {
		this.digest = digest;
	}
}
