package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

/**
 * An unordered list: every item is marked with a bullet.
 */
public class PDLHtmlTagUL extends PDLHtmlTagList {

	public PDLHtmlTagUL(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	@Override
	protected String getListItemDescription() {
		return "\u2022";
	}
}
