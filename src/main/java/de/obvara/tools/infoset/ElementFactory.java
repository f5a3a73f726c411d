package de.obvara.tools.infoset;

/**
 * Creates empty documents and elements.
 */
public class ElementFactory {

	private static final ElementFactory ACTIVE = new ElementFactory();

	static public ElementFactory get() {
		return ACTIVE;
	}

	protected ElementFactory() {
		super();
	}

	public IDocument createDocument() {
		return new CommonDocument();
	}

	/**
	 * A new, mapped element without parent.
	 */
	public IElement createElement(String name) {
		return new CommonElement(name);
	}
}
