package de.obvara.pdf.cos;

/**
 * Anything that can stand in a COS container: a {@link COSObject} or a reference to one (
 * {@link COSIndirectObject}).
 */
abstract public class COSDocumentElement {

	abstract public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException;

	/**
	 * The object itself, or the object a reference points to.
	 */
	abstract public COSObject dereference();

	abstract public COSDocument getDoc();

	/**
	 * <code>true</code> if this is a reference to an indirect object.
	 */
	public boolean isReference() {
		return false;
	}

	/**
	 * The element to store in a container: a reference for an indirect object, the object
	 * itself otherwise.
	 */
	abstract protected COSDocumentElement containable();

	/**
	 * Connect this element to its new container.
	 */
	abstract protected void addContainer(COSObject container);
}
