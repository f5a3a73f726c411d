/*
 * Handles a header cell with the shared cell behaviour only. Unlike a data cell, it does not map a
 * width attribute onto its column.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagTH extends PDLHtmlTagTableCell {

	protected PDLHtmlTagTH(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}
}
