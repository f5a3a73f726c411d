package de.obvara.asn1.basic;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

public class WrappedASN1Enumerated extends WrappedASN1Primitive {

	/**
	 * The default value is 0.
	 */
	public WrappedASN1Enumerated() {
		this(0);
	}

	public WrappedASN1Enumerated(BigInteger value) {
		this(new ASN1Integer(value));
	}

	public WrappedASN1Enumerated(ASN1Integer derObject) {
		super(derObject);
	}

	public WrappedASN1Enumerated(int value) {
		this(new ASN1Integer(value));
	}

	/**
	 * Values outside int range keep only their low 32 bits (BigInteger.intValue).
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
		// Goes through getIntValue, so large values print truncated.
		return String.valueOf(getIntValue());
	}

}
