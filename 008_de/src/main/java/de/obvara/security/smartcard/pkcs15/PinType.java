/*
 * Reads a PKCS15 PIN type enumeration and matches it against five known codes. The number is
 * decoded from the DER enumerated value in the holder on each call. The is… checks and the text
 * rendering all go through getValue, so they share one decoding path.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

public class PinType extends ASN1Based {

	static class Factory extends ASN1Based.Factory<PinType> {
	}

	final static public Factory FACTORY = new Factory();

	final static public int PIN_TYPE_BCD = 0;

	final static public int PIN_TYPE_ASCII_NUMERIC = 1;

	final static public int PIN_TYPE_UTF8 = 2;

	final static public int PIN_TYPE_HALFNIBBLE_BCD = 3;

	final static public int PIN_TYPE_ISO9564_1 = 4;

	@Override
	protected void toStringPrimitive(StringBuilder buffer, int indent) {
		// A value outside 0 to 4 matches no case, so nothing is appended for it; for example, 7
		// leaves the buffer unchanged.
		switch (getValue()) {
		case 0:
			buffer.append("BCD");
			break;
		case 1:
			buffer.append("ASCII-Numeric");
			break;
		case 2:
			buffer.append("UTF8");
			break;
		case 3:
			buffer.append("Halfnibble BCD");
			break;
		case 4:
			buffer.append("ISO9564-1");
			break;
		}
	}

	public int getValue() {
		// intValue keeps only the low 32 bits of the enumerated BigInteger.
		return getValueHolder().toDEREnumerated().getValue().intValue();
	}

	public boolean isAsciiNumeric() {
		return getValue() == PIN_TYPE_ASCII_NUMERIC;
	}

	public boolean isBCD() {
		return getValue() == PIN_TYPE_BCD;
	}

	public boolean isHalfnibbleBCD() {
		return getValue() == PIN_TYPE_HALFNIBBLE_BCD;
	}

	public boolean isISO9564_1() {
		return getValue() == PIN_TYPE_ISO9564_1;
	}

	public boolean isUTF8() {
		return getValue() == PIN_TYPE_UTF8;
	}

}
