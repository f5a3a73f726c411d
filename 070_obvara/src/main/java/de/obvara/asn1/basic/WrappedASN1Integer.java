package de.obvara.asn1.basic;

import java.math.BigInteger;

import org.bouncycastle.asn1.DERInteger;

public class WrappedASN1Integer extends WrappedASN1Primitive {

	public WrappedASN1Integer() {
		this(0);
	}

	public WrappedASN1Integer(BigInteger value) {
		this(new DERInteger(value));
	}

	public WrappedASN1Integer(DERInteger derObject) {
		super(derObject);
	}

	public WrappedASN1Integer(int value) {
		this(new DERInteger(value));
	}

	/**
	 * Values outside int range keep only their low 32 bits (BigInteger.intValue).
	 */
	public int getIntValue() {
		return ((DERInteger) derGetObject()).getValue().intValue();
	}

	public BigInteger getValue() {
		return ((DERInteger) derGetObject()).getValue();
	}

	@Override
	public boolean isInteger() {
		return true;
	}

	public void setValue(BigInteger value) {
		derSetObject(new DERInteger(value));
	}

	public void setValue(int value) {
		derSetObject(new DERInteger(value));
	}

	/**
	 * Goes through getIntValue, so values beyond int range print truncated.
	 */
	@Override
	public String stringValue() {
		return String.valueOf(getIntValue());
	}

}
