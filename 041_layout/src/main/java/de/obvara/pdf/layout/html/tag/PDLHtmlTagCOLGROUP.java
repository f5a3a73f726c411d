/*
 * Hands out consecutive column indexes to its col children and reaches the table through its
 * parent, which is cast to a table tag.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagCOLGROUP extends PDLHtmlTag {

	private int index = -1;

	protected PDLHtmlTagCOLGROUP(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	/**
	 * Starts from -1, so the first call returns 0. Each group keeps its own counter.
	 */
	protected int getNextIndex() {
		index++;
		return index;
	}

	protected Table getTable() {
		return ((PDLHtmlTagTABLE) getParent()).getTable();
	}
}
