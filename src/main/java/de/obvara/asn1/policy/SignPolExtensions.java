package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

/**
 * ETSI signature policy (TR 102 272) SignPolExtensions: SEQUENCE OF SignPolExtn.
 */
public class SignPolExtensions extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignPolExtensions> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public SignPolExtensions() {
		super();
	}
}
