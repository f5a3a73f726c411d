/*
 * Draws text with a strike-through line by adjusting the text format that the superclass prepares
 * for the pad.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagSTRIKE extends PDLHtmlTag {

	protected PDLHtmlTagSTRIKE(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = super.startedCustomizeTextFormat(pad);
		// If the superclass returned the pad's own format object, it is copied. Otherwise
		// setStrike would change the pad's current format in place and the strike would leak past
		// this tag.
		if (pad.getTextFormat() == result) {
			result = result.copy();
		}
		result.setStrike(true);
		return result;
	}
}
