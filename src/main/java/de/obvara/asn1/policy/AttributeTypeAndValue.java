package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

/**
 * ETSI signature policy (TR 102 272) AttributeTypeAndValue: SEQUENCE { type OBJECT IDENTIFIER, value ANY }.
 */
public class AttributeTypeAndValue extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AttributeTypeAndValue> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public AttributeTypeAndValue() {
		super();
	}
}
