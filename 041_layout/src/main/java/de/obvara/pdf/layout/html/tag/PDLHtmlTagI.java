/*
 * Handler for italic text: it shares the parent's element and switches the text format to the
 * italic flavor of the current font.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagI extends PDLHtmlTag {

	protected PDLHtmlTagI(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}
	
	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = super.startedCustomizeTextFormat(pad);
		// Copies the format when the base class returned the pad's own instance, so changing the
		// font does not alter the pad's current format.
		if (pad.getTextFormat()==result) {
			result = result.copy();
		}
		try {
			PDFont newFont = getFontFactory().getItalicFlavor(result.getFont());
			result.setFont(newFont);
		} catch (FontFactoryException e) {
		}
		return result;
	}

}
