package de.obvara.tools.tlv.common;

/**
 * Base of objects that give meaning to one TLV element.
 */
public class TlvElementBasedObject {

	private final TlvElement element;

	public TlvElementBasedObject(TlvElement element) {
		super();
		this.element = element;
	}

	public TlvElement getElement() {
		return element;
	}

	/**
	 * The first content byte, 0 if there is no content.
	 */
	public byte getFirstByte() {
		if (element.getLength() == 0) {
			return 0;
		}
		return element.getContentAt(0);
	}
	/**
	 * The content bytes of the element.
	 */
	public byte[] asBytes() {
		return element.getContent().clone();
	}

	/**
	 * The first element tagged <code>identifier</code> inside the element (a template), null
	 * if there is none.
	 */
	public TlvElement getElement(int identifier) {
		return element.getTemplate().getElementTagged(identifier);
	}

}
