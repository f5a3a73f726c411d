/*
 * Holds a single root element in a field, which stays null until setRootElement is called.
 */
package de.obvara.tools.infoset;

/**
 * The in-memory {@link IDocument}.
 */
public class CommonDocument implements IDocument {

	private IElement rootElement;

	public CommonDocument() {
		super();
	}

	public IElement getRootElement() {
		return rootElement;
	}

	public void setRootElement(IElement root) {
		this.rootElement = root;
	}
}
