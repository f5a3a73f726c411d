/*
 * Base for table parts drawn as PDF layout elements. It wraps a TableElement model and takes
 * width, vertical spacing, background and border from it. writeOn runs the superclass step first,
 * then paints background, border and content in that order, so the border is stroked over the
 * filled background. Subclasses supply content rendering or replace writeOn.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLElement;

public abstract class PDLTableElement extends PDLElement {

	private TableElement element = null;

	public PDLTableElement(TableElement element) {
		super();
		this.element = element;
	}

	protected TableElement getElement() {
		return element;
	}

	@Override
	protected float getLocalVerticalSpace() {
		float result = 0f;
		// Both vertical margins and paddings plus the border width twice; PDLTableCell subtracts
		// this from the space it offers its content when splitting.
		result = result + getElement().getBottomMargin() + getElement().getBottomPadding();
		result = result + getElement().getTopMargin() + getElement().getTopPadding();
		if (getElement().getBorder() != null) {
			result += getElement().getBorder().getWidth() * 2;
		}
		return result;
	}

	@Override
	public float getWidth() {
		return getElement().getWidth();
	}

	@Override
	public boolean isControlElement() {
		return false;
	}

	@Override
	public boolean isForced() {
		return true;
	}

	@Override
	public boolean isTextElement() {
		return false;
	}

	protected void renderBackground(ICSDevice device) {
		renderElementBackground(device, this, getMinX(), getMinY());
	}

	protected void renderBorder(ICSDevice device) {
		renderElementBorder(device, this, getMinX(), getMinY());
	}

	protected void renderContent(ICSDevice device) {
	}

	protected void renderElementBackground(ICSDevice device, PDLTableElement pde,
			float offX, float offY) {

		TableElement e = pde.getElement();
		HtmlColor color = e.getBgColor();
		if (color == null) {
			return;
		}

		device.setNonStrokeColorRGB(color.getRed(), color.getGreen(), color.getBlue());
		float borderWidth = 0.0f;
		HtmlBorder border = e.getBorder();
		if (border != null) {
			borderWidth = border.getWidth();
		}

		// The rectangle sits inside the margins, inset by half the border width. Width 100,
		// margins 5 and 5 and border 2 give x offset 6 and width 100-5-5-2 = 88. The height comes
		// from the layout element, not from the model.
		offX = offX + e.getLeftMargin() + borderWidth / 2.0f;
		offY = offY + e.getBottomMargin() + borderWidth / 2.0f;
		float rectWidth = e.getWidth() - e.getRightMargin() - e.getLeftMargin()
				- borderWidth;
		float rectHeight = pde.getHeight() - e.getTopMargin() - e.getBottomMargin()
				- borderWidth;
		device.penRectangle(offX, offY, rectWidth, rectHeight);
		device.pathFillEvenOdd();
	}

	protected void renderElementBorder(ICSDevice device, PDLTableElement pde,
			float offX, float offY) {

		TableElement e = pde.getElement();
		float borderWidth = 0.0f;
		HtmlBorder b = e.getBorder();
		if (b == null) {
			return;
		}

		HtmlColor color = b.getColor();
		device.setStrokeColorRGB(color.getRed(), color.getGreen(), color.getBlue());
		borderWidth = b.getWidth();

		// Uses the same rectangle as the background, so a stroke of the border width centred on
		// its edges reaches exactly to the margin.
		offX = offX + e.getLeftMargin() + borderWidth / 2.0f;
		offY = offY + e.getBottomMargin() + borderWidth / 2.0f;
		float rectWidth = e.getWidth() - e.getRightMargin() - e.getLeftMargin()
				- borderWidth;
		float rectHeight = pde.getHeight() - e.getTopMargin() - e.getBottomMargin()
				- borderWidth;
		device.setLineWidth(borderWidth);
		device.penRectangle(offX, offY, rectWidth, rectHeight);
		device.pathStroke();
	}

	@Override
	public void writeOn(ICSDevice device) {
		super.writeOn(device);
		renderBackground(device);
		renderBorder(device);
		renderContent(device);
	}

}
