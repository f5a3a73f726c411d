/*
 * Holds a PDF real as a double. The float view, the rounded int and long views and the PDF text
 * form are all derived from that one value.
 */
package de.obvara.pdf.cos;

/**
 * A PDF real number.
 */
public class COSFixed extends COSNumber {

	static public COSFixed create(double value) {
		return new COSFixed(value);
	}

	static public COSFixed create(float value) {
		return new COSFixed(value);
	}

	private final double value;

	protected COSFixed(double value) {
		this.value = value;
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromFixed(this);
	}

	@Override
	public COSFixed asFixed() {
		return this;
	}

	@Override
	protected COSObject basicCopy() {
		return new COSFixed(value);
	}

	@Override
	public Object basicToJava() {
		return floatValue();
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof COSFixed && ((COSFixed) obj).value == value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public int hashCode() {
		// equals compares with ==, which is true for 0.0 and -0.0, so -0.0 is hashed as 0.0 to
		// give equal objects equal hashes.
		return Double.hashCode(value == 0 ? 0.0 : value);
	}

	@Override
	public int intValue() {
		// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; the long is then narrowed
		// to int.
		return (int) Math.round(value);
	}

	@Override
	public long longValue() {
		return Math.round(value);
	}

	/**
	 * The value as PDF writes it: no exponent, at most 5 decimals, no trailing zeros.
	 */
	@Override
	public String toString() {
		// 1.234567 becomes 1.23457, and 2.5 becomes 2.5 again after its zeros are stripped.
		// toPlainString keeps 100 from showing as 1E+2. A NaN or infinite value makes the
		// BigDecimal constructor throw NumberFormatException.
		java.math.BigDecimal d = new java.math.BigDecimal(value).setScale(5,
				java.math.RoundingMode.HALF_UP).stripTrailingZeros();
		String s = d.toPlainString();
		return s.equals("-0") ? "0" : s;
	}
}
