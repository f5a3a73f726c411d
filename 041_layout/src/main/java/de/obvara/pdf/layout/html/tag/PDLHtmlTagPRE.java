/*
 * Switches the parser into preformatted whitespace mode for the span of the tag and treats the tag
 * as a paragraph. It shares the parent's HTML element.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagPRE extends PDLHtmlTag {

	protected PDLHtmlTagPRE(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void ended() throws PDLParseException {
		// The superclass ends the tag while mode 2 is still active. Mode 1 is restored only
		// afterwards.
		super.ended();
		// back to the default whitespace handling
		getPDEParser().setMode(1);
	}

	@Override
	protected boolean isParagraph() {
		return true;
	}

	@Override
	public void started() throws PDLParseException {
		// preformatted whitespace handling
		getPDEParser().setMode(2);
		// The mode is set before super.started() runs, so whitespace handled during start-up is
		// already preformatted.
		super.started();
	}
}
