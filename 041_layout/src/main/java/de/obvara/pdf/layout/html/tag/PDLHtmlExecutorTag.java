/*
 * Collects the raw text inside a tag into a buffer instead of laying it out. started() creates a
 * fresh StringWriter, text() appends each character run to it, and subclasses read the result
 * through getContent(). The tag reports no block, break, paragraph or new pad, and its ended()
 * does nothing, so any use of the collected text is left to subclasses.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.HtmlElement;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.io.StringWriter;

public abstract class PDLHtmlExecutorTag extends PDLHtmlTag {
	private StringWriter content;

	public PDLHtmlExecutorTag(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag, HtmlElement htmlElement) {
		super(handler, parent, htmlTag, htmlElement);
	}

	@Override
	public void ended() throws PDLParseException {
	}

	/**
	 * Only valid after started(), because the buffer is created there.
	 */
	protected String getContent() {
		return content.toString();
	}

	@Override
	protected boolean isBlock() {
		return false;
	}

	@Override
	protected boolean isBreak() {
		return false;
	}

	@Override
	protected boolean isCreateNewPad() {
		return false;
	}

	@Override
	protected boolean isForcedBreak() {
		return false;
	}

	@Override
	protected boolean isParagraph() {
		return false;
	}

	@Override
	public void started() throws PDLParseException {
		// A new buffer on each start drops any text collected by an earlier use of this tag
		// object.
		content = new StringWriter();
	}

	@Override
	public void text(char[] data, int start, int length)
			throws PDLParseException {
		content.write(data, start, length);
	}
}
