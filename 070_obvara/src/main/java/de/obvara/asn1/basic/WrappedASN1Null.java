/*
 * Wraps an ASN.1 NULL, by default DERNull.INSTANCE; its text form is "null".
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.DERNull;

public class WrappedASN1Null extends WrappedASN1Primitive {

	public WrappedASN1Null() {
		super(DERNull.INSTANCE);
	}

	public WrappedASN1Null(ASN1Null object) {
		super(object);
	}

	@Override
	public String stringValue() {
		return "null";
	}

}
