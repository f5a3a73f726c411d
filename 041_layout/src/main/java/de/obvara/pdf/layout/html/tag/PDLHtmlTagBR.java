/*
 * Handles a line break by sharing the parent's element and reporting a forced break, leaving every
 * other behavior to the base class.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagBR extends PDLHtmlTag {

	protected PDLHtmlTagBR(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected boolean isForcedBreak() {
		return true;
	}
}
