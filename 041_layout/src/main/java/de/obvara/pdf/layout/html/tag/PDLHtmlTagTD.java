/*
 * Handles a data cell. Before the cell starts, it applies the cell's width attribute to the cell's
 * first column.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTD extends PDLHtmlTagTableCell {

	protected PDLHtmlTagTD(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	@Override
	public void started() throws PDLParseException {
		// a defined width on a TD maps to the whole column
		String widthDefinition = getHtmlTag().getAttribute("width");
		// Without a width attribute, the column width stays as it was. The width is set before
		// super.started() runs.
		if (widthDefinition != null) {
			getCell().getFirstColumn().defineWidth(widthDefinition);
		}
		super.started();
	}
}
