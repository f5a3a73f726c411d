/*
 * Handles a table body section. It binds to the body segment of the parent's Table and hands each
 * finished row to the nearest table tag as a body row.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTBODY extends PDLHtmlTagSegment {

	public PDLHtmlTagTBODY(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		// The parent's element must be a Table, or the cast throws ClassCastException.
		super(handler, parent, htmlTag, ((Table) parent.getHtmlElement())
				.getBody());
	}

	@Override
	protected void addRow(PDLTableRow row) throws PDLParseException {
		getParentTable().addBodyRow(row);
	}
}
