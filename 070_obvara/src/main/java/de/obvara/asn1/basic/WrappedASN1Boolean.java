package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERBoolean;

public class WrappedASN1Boolean extends WrappedASN1Primitive {

	public WrappedASN1Boolean(DERBoolean object) {
		super(object);
	}

	public WrappedASN1Boolean(boolean value) {
		this(new DERBoolean(value));
	}

	public boolean isTrue() {
		return ((DERBoolean) derGetObject()).isTrue();
	}

	@Override
	public boolean isBoolean() {
		return true;
	}

	/**
	 * Swaps in a new DER object rather than changing the old one in place.
	 */
	public void setValue(boolean value) {
		derSetObject(new DERBoolean(value));
	}

	@Override
	public String stringValue() {
		return String.valueOf(isTrue());
	}

}
