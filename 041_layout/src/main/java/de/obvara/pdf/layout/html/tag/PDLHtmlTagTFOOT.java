/*
 * Handles a table footer section. It binds to the footer segment of the parent's Table and hands
 * each row to the nearest table tag, which lays footer rows out only when the table ends.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTFOOT extends PDLHtmlTagSegment {

	public PDLHtmlTagTFOOT(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, ((Table) parent.getHtmlElement())
				.getFooter());
	}

	@Override
	protected void addRow(PDLTableRow row) throws PDLParseException {
		getParentTable().addFooterRow(row);
	}
}
