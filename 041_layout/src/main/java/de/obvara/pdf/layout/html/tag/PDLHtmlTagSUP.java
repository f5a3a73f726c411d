/*
 * Renders superscript text: it raises the baseline by half the current font size and shrinks the
 * font to three quarters of its size.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagSUP extends PDLHtmlTag {

	protected PDLHtmlTagSUP(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = super.startedCustomizeTextFormat(pad);
		// The format is copied if the superclass returned the pad's own object, so the change
		// stays local to this tag.
		if (pad.getTextFormat() == result) {
			result = result.copy();
		}
		// The shift uses the size before it shrinks. At 12 pt the text moves up 6 pt and is then
		// drawn at 9 pt.
		result.setMoveY(result.getFontSize() / 2f);
		result.setFontSize(result.getFontSize() * 0.75f);
		return result;
	}
}
