/*
 * Keeps text from wrapping between a start tag and its end tag by switching the parser's
 * no-line-break flag on in started() and off in ended().
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagNOBR extends PDLHtmlTag {

	public PDLHtmlTagNOBR(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	@Override
	public void ended() throws PDLParseException {
		// The flag is cleared and the parser flushed before the superclass ends the tag, so
		// pending text is written out while this tag is still open.
		getPDEParser().setNoLineBreak(false);
		getPDEParser().flush();
		super.ended();
	}

	@Override
	public void started() throws PDLParseException {
		// The flag is set only after the superclass has finished starting the tag.
		super.started();
		getPDEParser().setNoLineBreak(true);
	}
}
