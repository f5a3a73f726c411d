package de.obvara.pdf.layout.element;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;

/**
 * A blank box of a given size: reserves room in the layout for content placed there by other
 * means (a "special" tag).
 */
public class PDLSpecial extends PDLElement {

	public PDLSpecial() {
		super();
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0.0f, 0.0f);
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
