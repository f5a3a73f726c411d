package de.obvara.pdf.layout.element;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;

/**
 * Base of control elements: markers in the element stream that take no space and draw nothing.
 */
public abstract class PDLControlElement extends PDLElement {

	protected PDLControlElement() {
		super();
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0.0f, 0.0f);
	}

	@Override
	public boolean isControlElement() {
		return true;
	}

	@Override
	public boolean isTextElement() {
		return false;
	}

	/**
	 * Control elements of one class are all alike.
	 */
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
