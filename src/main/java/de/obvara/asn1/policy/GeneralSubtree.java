package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

/**
 * ETSI signature policy (TR 102 272) GeneralSubtree (RFC 5280): SEQUENCE { base GeneralName, minimum [0] DEFAULT 0, maximum [1] OPTIONAL }.
 */
public class GeneralSubtree extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<GeneralSubtree> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public GeneralSubtree() {
		super();
	}
}
