package de.obvara.security.signature.policy;

import de.obvara.tools.digest.IDigest;

import java.util.List;

/**
 * An explicit signature policy reference: the policy OID, the digest of the policy document and
 * optional qualifiers.
 */
public interface IPolicyId extends IPolicyReference {

	/**
	 * The digest of the policy document, or <code>null</code> if not known.
	 */
	public IDigest getDigest();

	public String getOID();

	public List<IQualifier> getQualifiers();
}
