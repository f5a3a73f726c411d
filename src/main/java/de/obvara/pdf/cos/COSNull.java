/*
 * Represents the PDF null. NULL is a shared instance, create and basicCopy make new ones, and
 * basicToJava maps each of them to Java null.
 */
package de.obvara.pdf.cos;

/**
 * The PDF null object.
 */
public class COSNull extends COSPrimitiveObject {

	static public final COSNull NULL = new COSNull();

	static public COSNull create() {
		return new COSNull();
	}

	protected COSNull() {
		super();
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromNull(this);
	}

	@Override
	protected COSObject basicCopy() {
		return new COSNull();
	}

	@Override
	public Object basicToJava() {
		return null;
	}

	/**
	 * Test with isNull, not identity with NULL, because separate null instances exist.
	 */
	@Override
	public boolean isNull() {
		return true;
	}

	@Override
	public String toString() {
		return "null";
	}
}
