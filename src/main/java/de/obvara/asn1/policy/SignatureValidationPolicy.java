package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

/**
 * ETSI signature policy (TR 102 272) SignatureValidationPolicy: SEQUENCE { signingPeriod, commonRules, commitmentRules, signPolExtensions OPTIONAL }.
 */
public class SignatureValidationPolicy extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignatureValidationPolicy> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public SignatureValidationPolicy() {
		super();
	}

	public SigningPeriod getSigningPeriod() {
		return SigningPeriod.FACTORY.create(getValueHolder().getChild(0));
	}
}
