package de.obvara.tools.tlv.common;

/**
 * Base of objects that give meaning to a constructed TLV element, whose content holds further
 * elements.
 */
public class TlvElementBasedComposite extends TlvElementBasedObject {

	public TlvElementBasedComposite(TlvElement element) {
		super(element);
	}

	/**
	 * The first element with the tag inside the element's content, or null.
	 */
	public TlvElement getElementTagged(int identifier) {
		return getElement().getTemplate().getElementTagged(identifier);
	}
}
