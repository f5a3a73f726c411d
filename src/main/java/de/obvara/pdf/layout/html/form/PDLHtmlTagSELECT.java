package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.cos.COSName;

import java.util.Map;

/**
 * SELECT tag: a choice field, a combo box unless a size above 1 asks for a list box of that many
 * lines ("multiple" allows several selections). The OPTION children add the entries.
 */
public class PDLHtmlTagSELECT extends PDLWidgetTag {

	/** field flag bit 22: multiple selection */
	private static final int FLAG_MULTISELECT = 1 << 21;

	/** width of a choice field in characters */
	private static final int WIDTH_CHARS = 20;

	protected PDLHtmlTagSELECT(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	@Override
	protected void annotationStarted() {
		super.annotationStarted();
		applyCurrentFont();
		CDSRectangle rect = getWidget().getRectangle().copy();
		rect.setHeight(getFontHeight() * (isCombo() ? 1.2f : getLines() * 1.2f));
		rect.setWidth(getTextWidth(WIDTH_CHARS));
		getWidget().setRectangle(rect);
		layoutVisible();
	}

	@Override
	protected Map getFactoryAttributes() {
		Map attributes = super.getFactoryAttributes();
		attributes.put(PDAcroFormField.DK_FT, COSName.constant("Ch"));
		int flags = isCombo() ? AcroFormFieldFlags.Combo : 0;
		if (getHtmlTag().getAttribute("multiple") != null) {
			flags |= FLAG_MULTISELECT;
		}
		attributes.put(PDAcroFormField.DK_Ff, new AcroFormFieldFlags(flags));
		return attributes;
	}

	/**
	 * The size attribute: lines shown; 1 if absent or unreadable.
	 */
	protected int getLines() {
		String size = getHtmlTag().getAttribute("size");
		if (size == null) {
			return 1;
		}
		try {
			return Math.max(1, Integer.parseInt(size.trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	protected boolean isCombo() {
		return getLines() <= 1;
	}
}
