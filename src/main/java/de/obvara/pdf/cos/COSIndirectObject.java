package de.obvara.pdf.cos;

/**
 * An indirect object: the holder of an object that containers refer to by object number. The
 * holder is also the reference stored in containers.
 */
public class COSIndirectObject extends COSDocumentElement {

	private COSObject object;

	private COSDocument doc;

	private int objectNumber = -1;

	private int generationNumber = 0;

	/** changed since the document was last read or written */
	private boolean dirty = true;

	protected COSIndirectObject(COSObject object) {
		this.object = object;
	}

	/**
	 * An indirect object read from a document.
	 */
	public COSIndirectObject(COSDocument doc, int objectNumber, int generationNumber, COSObject object) {
		this.doc = doc;
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
		this.object = object;
		this.dirty = false;
		object.setIndirectObject(this);
	}

	/**
	 * A placeholder for an object read from a document; the object follows with
	 * {@link #setObject(COSObject)}.
	 */
	public COSIndirectObject(COSDocument doc, int objectNumber, int generationNumber) {
		this.doc = doc;
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
		this.dirty = false;
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromIndirectObject(this);
	}

	@Override
	protected void addContainer(COSObject container) {
		// references are shared
	}

	@Override
	protected COSDocumentElement containable() {
		return this;
	}

	@Override
	public COSObject dereference() {
		return object == null ? COSNull.NULL : object;
	}

	@Override
	public COSDocument getDoc() {
		return doc;
	}

	public COSObjectKey getKey() {
		return new COSObjectKey(objectNumber, generationNumber);
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public int getGenerationNumber() {
		return generationNumber;
	}

	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isReference() {
		return true;
	}

	/**
	 * <code>true</code> once the object belongs to a document and has an object number.
	 */
	public boolean isRegistered() {
		return doc != null && objectNumber > 0;
	}

	/**
	 * Give this object a number in doc.
	 */
	public void register(COSDocument newDoc, int number, int generation) {
		this.doc = newDoc;
		this.objectNumber = number;
		this.generationNumber = generation;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Replace the object held here (used when a parsed object is exchanged).
	 */
	public void setObject(COSObject newObject) {
		this.object = newObject;
		newObject.setIndirectObject(this);
	}

	@Override
	public String toString() {
		return objectNumber + " " + generationNumber + " R";
	}
}
