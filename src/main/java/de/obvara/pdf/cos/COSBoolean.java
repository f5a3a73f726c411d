/*
 * Holds an immutable PDF boolean, with equals and hashCode based on its value. TRUE and FALSE are
 * shared constants, but create always allocates a new instance, so compare values with equals
 * rather than ==.
 */
package de.obvara.pdf.cos;

/**
 * A PDF boolean.
 */
public class COSBoolean extends COSPrimitiveObject {

	static public final COSBoolean TRUE = new COSBoolean(true);

	static public final COSBoolean FALSE = new COSBoolean(false);

	static public COSBoolean create(boolean value) {
		return new COSBoolean(value);
	}

	private final boolean value;

	protected COSBoolean(boolean value) {
		this.value = value;
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromBoolean(this);
	}

	@Override
	public COSBoolean asBoolean() {
		return this;
	}

	@Override
	protected COSObject basicCopy() {
		// A copy is a new instance with the same value.
		return new COSBoolean(value);
	}

	@Override
	public Object basicToJava() {
		return value;
	}

	public boolean booleanValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof COSBoolean && ((COSBoolean) obj).value == value;
	}

	@Override
	public int hashCode() {
		// Equal values give equal hashes (1 or 0), which keeps hashCode consistent with equals.
		return value ? 1 : 0;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
