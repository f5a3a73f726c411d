/*
 * Handles a table header section. It binds to the segment returned by getBody() on the parent's
 * Table, and passes each row to the nearest table tag's header list. The table lays those rows out
 * when this section ends and again on overflow replay.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public class PDLHtmlTagTHEAD extends PDLHtmlTagSegment {

	public PDLHtmlTagTHEAD(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, ((Table) parent.getHtmlElement())
				.getBody());
	}

	@Override
	protected void addRow(PDLTableRow row) throws PDLParseException {
		getParentTable().addHeaderRow(row);
	}

}
