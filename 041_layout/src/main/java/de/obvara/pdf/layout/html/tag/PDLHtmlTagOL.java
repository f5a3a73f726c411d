/*
 * Produces numbered markers for an ordered list, reusing the list layout of its superclass.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagOL extends PDLHtmlTagList {

	/**
	 * Each list tag keeps its own counter, so a nested list starts again at 1.
	 */
	private int current = 0;

	public PDLHtmlTagOL(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	@Override
	protected String getListItemDescription() {
		// The counter is incremented before use, so the first call returns "1.", the second "2.",
		// and so on.
		return String.valueOf(++current) + ".";
	}
}
