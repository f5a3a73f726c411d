/*
 * Root handler for the html element. It owns a new HtmlDocument and answers false to every block,
 * break, paragraph and new-pad question. On start it sets the document width from the active pad's
 * layouter bounding box.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.HtmlDocument;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagHTML extends PDLHtmlTag {

	protected PDLHtmlTagHTML(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new HtmlDocument());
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
		float width = (float) getActivePad().getLayouter().getBoundingBox().getWidth();
		getHtmlElement().setWidth(width);
		super.started();
	}

}
