/*
 * Closes a table in the layout flow as a zero-sized primitive that paints nothing.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.ICSDevice;

public class PDLTableEnd extends PDLTableElement {

	public PDLTableEnd(TableElement element) {
		super(element);
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutPrimitive(0f, 0f);
	}

	@Override
	public float getHeight() {
		// Only the lower part of the box remains: bottom margin, bottom padding and one border
		// width.
		float result = getElement().getBottomMargin() + getElement().getBottomPadding();
		if (getElement().getBorder() != null) {
			result += getElement().getBorder().getWidth();
		}
		return result;
	}

	@Override
	public void writeOn(ICSDevice device) {
		// no op
	}
}
