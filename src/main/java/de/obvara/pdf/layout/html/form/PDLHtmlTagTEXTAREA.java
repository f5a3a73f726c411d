/*
 * Makes a multi-line text field widget sized from the rows and cols attributes and the current
 * font, lays it out as a box, and gathers the tag's text through text(). When the annotation ends,
 * that text becomes the field's default and current value.
 */
package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroFormField;

import java.util.Map;

/**
 * TEXTAREA tag: a multi-line text field of rows lines and cols characters (2 and 20 unless given);
 * the tag's text becomes the field's value.
 */
public class PDLHtmlTagTEXTAREA extends PDLWidgetTag {

	/**
	 * Collects all text passed to text(), in arrival order.
	 */
	private final StringBuilder content = new StringBuilder();

	protected PDLHtmlTagTEXTAREA(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	@Override
	protected void annotationEnded() {
		super.annotationEnded();
		// Without a widget or collected text the field keeps whatever value it has.
		if (getWidget() == null || content.length() == 0) {
			return;
		}
		// Both values go on the logical root field, not on the widget.
		PDAcroFormField root = getWidget().getAcroFormField().getLogicalRoot();
		String value = content.toString();
		root.setDefaultValue(value);
		root.setValueString(value);
	}

	@Override
	protected void annotationStarted() {
		super.annotationStarted();
		applyCurrentFont();
		CDSRectangle rect = getWidget().getRectangle().copy();
		// Height is rows lines of 1.2 font heights; a font height of 10 with 2 rows gives 24.
		rect.setHeight(getFontHeight() * 1.2f * getNumber("rows", 2));
		rect.setWidth(getTextWidth(getNumber("cols", 20)));
		getWidget().setRectangle(rect);
		// Runs after the rectangle is set, so the laid-out box has the field's size.
		layoutVisible();
	}

	@Override
	protected Map getFactoryAttributes() {
		Map attributes = super.getFactoryAttributes();
		attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Tx);
		attributes.put(PDAcroFormField.DK_Ff, new AcroFormFieldFlags(AcroFormFieldFlags.Multiline));
		return attributes;
	}

	/**
	 * A missing or non-numeric attribute gives defaultValue; numbers below 1 become 1, so "0"
	 * gives 1 and "abc" gives the default.
	 */
	protected int getNumber(String attribute, int defaultValue) {
		String value = getHtmlTag().getAttribute(attribute);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Math.max(1, Integer.parseInt(value.trim()));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The text is the field's value; it is not laid out.
	 */
	@Override
	public void text(char[] data, int start, int length) throws PDLParseException {
		content.append(data, start, length);
	}
}
