package de.obvara.pdf.layout.html.annotation;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.layout.element.PDLElement;

/**
 * Marks the start of a link (<b>a href=</b>); the matching PDLLinkEnd collects what lies between.
 * It takes no space and draws nothing.
 */
public class PDLLinkStart extends PDLElement {

	public PDLLinkStart() {
		super();
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0, 0);
	}

	@Override
	public boolean isControlElement() {
		return false;
	}

	@Override
	public boolean isTextElement() {
		return false;
	}
}
