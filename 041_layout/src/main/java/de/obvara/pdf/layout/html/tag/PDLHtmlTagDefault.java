/*
 * Keeps a tag's content in the surrounding flow: it shares the parent's element and reports no
 * block, break, forced break, paragraph or new pad, so no layout structure starts here.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagDefault extends PDLHtmlTag {

	protected PDLHtmlTagDefault(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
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

}
