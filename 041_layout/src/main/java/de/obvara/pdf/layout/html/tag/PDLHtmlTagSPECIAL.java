/*
 * When the tag ends, places a fixed-size special element on the active pad. The element's size is
 * read from the tag's width and height attributes, and the parser then checks for overflow.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.element.PDLSpecial;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagSPECIAL extends PDLHtmlTag {

	protected PDLHtmlTagSPECIAL(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void ended() throws PDLParseException {
		PDLSpecial special = new PDLSpecial();
		String widthString = getHtmlTag().getAttribute("width");
		String heightString = getHtmlTag().getAttribute("height");
		// Both attributes go through Integer.parseInt, so a missing value (null) or a non-integer
		// such as "12.5" throws NumberFormatException.
		special.setWidth(Integer.parseInt(widthString));
		special.setHeight(Integer.parseInt(heightString));
		getActivePad().layoutElement(special);
		// Overflow is checked right after layout, before the superclass ends the tag.
		getPDEParser().checkOverflow();
		super.ended();
	}
}
