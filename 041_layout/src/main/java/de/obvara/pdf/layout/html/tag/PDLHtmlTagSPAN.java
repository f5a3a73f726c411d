/*
 * Adds no formatting of its own. It only passes on the parent's HTML element and lets the
 * superclass handle the tag.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagSPAN extends PDLHtmlTag {

	protected PDLHtmlTagSPAN(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}
}
