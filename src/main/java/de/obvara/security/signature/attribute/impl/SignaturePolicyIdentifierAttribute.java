/*
 * Wraps one policy reference for the signature policy identifier attribute and reports the
 * interface's fixed OID.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.policy.IPolicyReference;

/**
 * A plain {@link ISignaturePolicyIdentifierAttribute}.
 */
public class SignaturePolicyIdentifierAttribute implements ISignaturePolicyIdentifierAttribute {

	private final IPolicyReference policyReference;

	public SignaturePolicyIdentifierAttribute(IPolicyReference policyReference) {
		super();
		// Stored without a null check, so getPolicyReference may return null, unlike the
		// array-based attributes in this package.
		this.policyReference = policyReference;
	}

	@Override
	public String getOID() {
		return OID;
	}

	@Override
	public IPolicyReference getPolicyReference() {
		return policyReference;
	}
}
