package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

/**
 * ETSI signature policy (TR 102 272) CertificateTrustPoint: SEQUENCE { trustpoint Certificate, pathLengthConstraint [0] OPTIONAL, acceptablePolicySet [1] OPTIONAL, nameConstraints [2] OPTIONAL, policyConstraints [3] OPTIONAL }.
 */
public class CertificateTrustPoint extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateTrustPoint> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public CertificateTrustPoint() {
		super();
	}
}
