/*
 * Marks a paragraph: it shares its parent's HTML element and reports itself as a paragraph, and
 * the superclass acts on that.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagP extends PDLHtmlTag {

	protected PDLHtmlTagP(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	protected boolean isParagraph() {
		return true;
	}
}
