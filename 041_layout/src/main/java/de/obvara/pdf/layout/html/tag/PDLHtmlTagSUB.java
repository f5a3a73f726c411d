/*
 * Renders subscript text: it lowers the baseline by the font's descent, shrinks the font to three
 * quarters of its size, and tells the parser how much filler height to reserve below the line.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagSUB extends PDLHtmlTag {

	protected PDLHtmlTagSUB(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = super.startedCustomizeTextFormat(pad);
		// The pad's own format is copied before any change, so the pad's current format is not
		// altered.
		if (pad.getTextFormat() == result) {
			result = result.copy();
		}
		// Descent comes in font units per 1000 em and is usually negative. For example, with
		// descent -200 at 12 pt, moveY = -200 / 1000 * 12 = -2.4.
		float descentOld = result.getFont().getFontDescriptor().getDescent()
				/ 1000f * result.getFontSize();
		result.setMoveY(descentOld);
		// The shift is computed from the old size first. The new size is then 12 * 0.75 = 9 pt.
		result.setFontSize(result.getFontSize() * 0.75f);
		// Negating the new descent gives a positive filler height. With the same font, -(-200 /
		// 1000 * 9) = 1.8 pt.
		float descentNew = result.getFont().getFontDescriptor().getDescent()
				/ 1000f * result.getFontSize()
				* (-1f);
		getPDEParser().setFillerHeight(descentNew);
		return result;
	}
}
