/*
 * Handles a table row. When the row starts, it copies the tag's bgcolor, valign and align
 * attributes into the row model.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.model.TableRow;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;

public class PDLHtmlTagTR extends PDLHtmlTagTableRow {

	protected PDLHtmlTagTR(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	@Override
	protected void startedCustomizeRow(TableRow row) {
		// Each value is passed as read, so an absent attribute reaches the define method as null.
		String bgcolorDefinition = getHtmlTag().getAttribute("bgcolor");
		row.defineBgColor(bgcolorDefinition);
		String valignDefinition = getHtmlTag().getAttribute("valign");
		row.defineVAlign(valignDefinition);
		String halignDefinition = getHtmlTag().getAttribute("align");
		row.defineAlign(halignDefinition);
	}
}
