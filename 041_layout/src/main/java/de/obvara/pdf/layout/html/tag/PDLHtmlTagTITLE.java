/*
 * Handles a title element with a new HtmlDocument of its own instead of the parent's element.
 * Ending the tag only delegates to the superclass.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTITLE extends PDLHtmlExecutorTag {

	protected PDLHtmlTagTITLE(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new HtmlDocument());
	}

	@Override
	public void ended() throws PDLParseException {
		super.ended();
	}
}
