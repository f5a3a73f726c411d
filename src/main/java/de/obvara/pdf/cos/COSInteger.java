/*
 * Holds a PDF integer as a long, so values beyond int range survive parsing; the int and float
 * views are derived from that value.
 */
package de.obvara.pdf.cos;

/**
 * A PDF integer.
 */
public class COSInteger extends COSNumber {

	static public COSInteger create(int value) {
		return new COSInteger(value);
	}

	static public COSInteger create(long value) {
		return new COSInteger(value);
	}

	private final long value;

	protected COSInteger(long value) {
		this.value = value;
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromInteger(this);
	}

	@Override
	public COSInteger asInteger() {
		return this;
	}

	@Override
	protected COSObject basicCopy() {
		return new COSInteger(value);
	}

	@Override
	public Object basicToJava() {
		// Yields an Integer when the value fits in an int. For example, 5 gives Integer 5, but
		// 3000000000 changes under the int cast and stays a Long.
		return value == (int) value ? (Object) Integer.valueOf(intValue()) : Long.valueOf(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof COSInteger && ((COSInteger) obj).value == value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public int intValue() {
		// Values beyond int range keep only their low 32 bits.
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
