package de.obvara.asn1.basic;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Wraps an arbitrary encodable as a primitive; its text form is always "undefined".
 */
public class WrappedASN1Any extends WrappedASN1Primitive {

	public WrappedASN1Any(ASN1Encodable object) {
		super(object);
	}

	@Override
	public String stringValue() {
		return "undefined";
	}

}
