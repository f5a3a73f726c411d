/*
 * Wraps an ASN.1 INTEGER; setValue replaces the wrapped ASN1Integer instead of changing it, and
 * the no-argument constructor starts at 0.
 */
package de.obvara.asn1.basic;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

public class WrappedASN1Integer extends WrappedASN1Primitive {

	public WrappedASN1Integer() {
		this(0);
	}

	public WrappedASN1Integer(BigInteger value) {
		this(new ASN1Integer(value));
	}

	public WrappedASN1Integer(ASN1Integer derObject) {
		super(derObject);
	}

	public WrappedASN1Integer(int value) {
		this(new ASN1Integer(value));
	}

	/**
	 * intValue keeps only the low 32 bits, so a value of 2^32 + 5 returns 5; getValue gives the
	 * full number. stringValue shows this truncated value too.
	 */
	public int getIntValue() {
		return ((ASN1Integer) derGetObject()).getValue().intValue();
	}

	public BigInteger getValue() {
		return ((ASN1Integer) derGetObject()).getValue();
	}

	@Override
	public boolean isInteger() {
		return true;
	}

	public void setValue(BigInteger value) {
		derSetObject(new ASN1Integer(value));
	}

	public void setValue(int value) {
		derSetObject(new ASN1Integer(value));
	}

	@Override
	public String stringValue() {
		return String.valueOf(getIntValue());
	}

}
