/*
 * Turns on underlining for the content of a u tag, passing the parent's HTML element on to the
 * superclass.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * The handler for &lt;u&gt; tags: underlined text.
 */
public class PDLHtmlTagU extends PDLHtmlTag {

	protected PDLHtmlTagU(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = super.startedCustomizeTextFormat(pad);
		// Changing the pad's own format object in place would underline text outside the tag too,
		// so that object is copied first.
		if (pad.getTextFormat() == result) {
			result = result.copy();
		}
		result.setUnderline(true);
		return result;
	}
}
