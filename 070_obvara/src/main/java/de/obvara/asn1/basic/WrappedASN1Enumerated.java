/*
 * Wraps an ENUMERATED value, though the ASN1Integer constructor also lets it hold an INTEGER.
 * getValue reads whichever of the two is present, while both setters store an ASN1Enumerated.
 */
package de.obvara.asn1.basic;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;

public class WrappedASN1Enumerated extends WrappedASN1Primitive {

	public WrappedASN1Enumerated() {
		this(0);
	}

	public WrappedASN1Enumerated(BigInteger value) {
		super(new ASN1Enumerated(value));
	}

	public WrappedASN1Enumerated(ASN1Integer derObject) {
		super(derObject);
	}

	public WrappedASN1Enumerated(int value) {
		super(new ASN1Enumerated(value));
	}

	/**
	 * intValue keeps only the low 32 bits, so values outside the int range come back wrapped, and
	 * stringValue shows that truncated number.
	 */
	public int getIntValue() {
		return getValue().intValue();
	}

	public BigInteger getValue() {
		Object obj = derGetObject();
		if (obj instanceof ASN1Enumerated) {
			return ((ASN1Enumerated) obj).getValue();
		}
		return ((ASN1Integer) obj).getValue();
	}

	@Override
	public boolean isInteger() {
		return true;
	}

	public void setValue(BigInteger value) {
		derSetObject(new ASN1Enumerated(value));
	}

	public void setValue(int value) {
		derSetObject(new ASN1Enumerated(value));
	}

	@Override
	public String stringValue() {
		return String.valueOf(getIntValue());
	}

}
