/*
 * Handles a table tag. It applies the table-level attributes and collects header and footer rows
 * apart from body rows. Header rows are laid out when the header section ends and again when
 * overflow is replayed. Footer rows are laid out when the table ends.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.util.ArrayList;
import java.util.List;

public class PDLHtmlTagTABLE extends PDLHtmlTagTabular {

	/**
	 * Raw lists of PDLTableRow, filled by the section tags through addFooterRow and addHeaderRow.
	 */
	private List footer = new ArrayList();

	private List header = new ArrayList();

	protected PDLHtmlTagTABLE(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	protected void addFooterRow(PDLTableRow row) throws PDLParseException {
		footer.add(row);
	}

	protected void addHeaderRow(PDLTableRow row) throws PDLParseException {
		header.add(row);
	}

	@Override
	protected void basicEnded() throws PDLParseException {
		// Footer rows are held back until the table ends, so they come after the body rows.
		layoutRows(footer);
	}

	@Override
	protected void basicReplayOverflow(List overflow) throws PDLParseException {
		// The overflow rows passed in are not used here. Replaying overflow only lays out the
		// header rows again, repeating them where the table continues.
		layoutHeader();
	}

	@Override
	public void end(IHtmlTagImpl pdeTag) throws PDLParseException {
		super.end(pdeTag);
		// The header is laid out right after its section closes, once all of its rows have been
		// collected.
		if (pdeTag instanceof PDLHtmlTagTHEAD) {
			layoutRows(header);
		}
	}

	protected void layoutFooter() throws PDLParseException {
		layoutRows(footer);
	}

	protected void layoutHeader() throws PDLParseException {
		layoutRows(header);
	}

	@Override
	protected void startedCustomizeTable(Table table) {
		// Each attribute is passed on as read, so an absent attribute reaches the define method as
		// null.
		String bgcolorDefinition = getHtmlTag().getAttribute("bgcolor");
		table.defineBgColor(bgcolorDefinition);
		String borderDefinition = getHtmlTag().getAttribute("border");
		table.defineBorder(borderDefinition);
		String cellspacingDefinition = getHtmlTag().getAttribute("cellspacing");
		table.defineCellspacing(cellspacingDefinition);
		String cellpaddingDefinition = getHtmlTag().getAttribute("cellpadding");
		table.defineCellpadding(cellpaddingDefinition);
		String widthDefinition = getHtmlTag().getAttribute("width");
		// A width attribute takes precedence. The style's width property is used only when the
		// attribute is absent.
		if (widthDefinition == null) {
			widthDefinition = getStyle().getPropertyValue("width");
		}
		table.defineWidth(widthDefinition);
	}
}
