/*
 * Centers the enclosed paragraphs by returning a copy of the pad's paragraph format with its
 * horizontal alignment set to center.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.layout.CAlignment;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;

public class PDLHtmlTagCENTER extends PDLHtmlTag {

	protected PDLHtmlTagCENTER(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLParagraphFormat startedCustomizeParagraphFormat(IPDLTextPad pad) {
		// The inherited customize method is not called, so the pad's current paragraph format is
		// the only starting point; the copy leaves that format untouched.
		PDLParagraphFormat result = pad.getParagraphFormat();
		result = result.copy();
		result.setHAlignment(CAlignment.CENTER);
		return result;
	}

}
