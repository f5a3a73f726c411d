package de.obvara.pdf.cos;

/**
 * A container object (array, dictionary, stream).
 */
abstract public class COSCompositeObject extends COSObject {

	/**
	 * The element to store for object: its reference if it is indirect, the object otherwise,
	 * which then belongs to this container.
	 */
	protected COSDocumentElement prepare(COSDocumentElement element) {
		if (element == null) {
			return COSNull.NULL;
		}
		if (element instanceof COSStream && !((COSStream) element).isIndirect()) {
			// streams are always indirect
			((COSStream) element).beIndirect();
		}
		COSDocumentElement result = element.containable();
		result.addContainer(this);
		if (result instanceof COSIndirectObject && !((COSIndirectObject) result).isRegistered()) {
			COSDocument doc = getDoc();
			if (doc != null) {
				doc.register((COSIndirectObject) result);
			}
		}
		return result;
	}

	/**
	 * Announce a change of this container.
	 */
	protected void willChange() {
		willChange(this);
	}
}
