package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;

/**
 * A SEQUENCE OF Attribute, e.g. the claimed attributes of a signer.
 */
public class Attributes extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Attributes> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public Attributes() {
		super();
	}

	public de.obvara.asn1.common.Attribute get(int index) {
		return de.obvara.asn1.common.AttributeAny.FACTORY.create(getValueHolder().getChild(index));
	}
}
