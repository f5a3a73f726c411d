/*
 * Adapts a parsed ASN.1 signature policy to IPolicy: the encoded bytes are its DER form, and the
 * OID is the policy identifier read from its SignPolicyInfo.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.SignPolicyInfo;
import de.obvara.asn1.policy.SignaturePolicy;
import de.obvara.security.signature.policy.IPolicy;

import java.io.IOException;

/**
 * A signature policy document in ASN.1 (ETSI TR 102 272), encoding "der".
 */
public class ASN1SignaturePolicy implements IPolicy {

	private final SignaturePolicy impl;

	public ASN1SignaturePolicy(SignaturePolicy impl) {
		super();
		this.impl = impl;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return impl.getDEREncoded();
	}

	@Override
	public String getEncoding() {
		return "der";
	}

	public SignaturePolicy getImpl() {
		return impl;
	}

	@Override
	public String getOID() {
		// The OID is read from the wrapped policy on each call, so registering this policy files
		// it under the identifier inside the document itself.
		return getSignPolicyInfo().getSignPolicyIdentifier();
	}

	public SignPolicyInfo getSignPolicyInfo() {
		return impl.getSignPolicyInfo();
	}
}
