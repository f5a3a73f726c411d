/*
 * Handler for h1 to h6: it shares the parent's element, starts a paragraph, and switches the text
 * format to the bold flavor of the current font at a size derived from the heading level.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlTools;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagHx extends PDLHtmlTag {

	protected PDLHtmlTagHx(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	/**
	 * The digit after "h" is the level, and 7 minus it is the font size passed to
	 * computeFontSizePt: h1 gives 6, h3 gives 4, h6 gives 1.
	 */
	protected float calculateFontSize() {
		String tagName = getHtmlTag().getName();
		String headerType = tagName.substring(1);
		int headerTypeInt = Integer.parseInt(headerType);
		int fontSize = 7 - headerTypeInt;
		return PDLHtmlTools.computeFontSizePt(fontSize);
	}

	@Override
	protected boolean isParagraph() {
		return true;
	}
	
	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = super.startedCustomizeTextFormat(pad);
		if (pad.getTextFormat()==result) {
			result = result.copy();
		}
		// If no bold flavor is found, the font stays as it was, but the heading size is still
		// applied.
		try {
			PDFont newFont = getFontFactory().getBoldFlavor(result.getFont());
			result.setFont(newFont);
		} catch (FontFactoryException e) {
		}
		float fontSize = calculateFontSize();
		result.setFontSize(fontSize);
		return result;
	}

}
