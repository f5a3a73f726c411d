package de.obvara.tools.tlv.common;

/**
 * Base of objects that give meaning to a {@link TlvTemplate}.
 */
public class TlvTemplateBasedObject {

	private final TlvTemplate template;

	public TlvTemplateBasedObject(TlvTemplate template) {
		super();
		this.template = template;
	}

	/**
	 * The element at index, or null.
	 */
	public TlvElement getElementAt(int index) {
		return template.getElementAt(index);
	}

	/**
	 * The first element with the tag, or null.
	 */
	public TlvElement getElementTagged(int identifier) {
		return template.getElementTagged(identifier);
	}

	public TlvTemplate getTemplate() {
		return template;
	}
}
