/*
 * Wraps an ASN.1 BOOLEAN; setValue swaps in the ASN1Boolean instance for the new value rather than
 * changing the old object, and stringValue gives "true" or "false".
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.ASN1Boolean;

public class WrappedASN1Boolean extends WrappedASN1Primitive {

	public WrappedASN1Boolean(ASN1Boolean object) {
		super(object);
	}

	public WrappedASN1Boolean(boolean value) {
		this(ASN1Boolean.getInstance(value));
	}

	public boolean isTrue() {
		return ((ASN1Boolean) derGetObject()).isTrue();
	}

	@Override
	public boolean isBoolean() {
		return true;
	}

	public void setValue(boolean value) {
		derSetObject(ASN1Boolean.getInstance(value));
	}

	@Override
	public String stringValue() {
		return String.valueOf(isTrue());
	}

}
