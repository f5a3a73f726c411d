/*
 * Lays out an HTML list as a three-column table: the item marker, a gap, and the item content. The
 * subclass supplies each marker text through getListItemDescription. started() starts a new line
 * unless the parser is already right after a text line, and then lets the tabular superclass build
 * the table. The table is then sized from the active pad's layouter bounding box.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.layout.CAlignment;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.model.TableColumn;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

public abstract class PDLHtmlTagList extends PDLHtmlTagTabular {

	/**
	 * Points per inch, so centimetre values convert to layout units as cm * 72 / 2.54.
	 */
	private static final float DPI = 72f;

	private static final float INCH_2_CM = 2.54f;

	private static final float DEFAULT_INDENT_CM = 1.0f;

	private static final float DEFAULT_SPACING_CM = 0.2f;

	/**
	 * 1.0 cm becomes about 28.35 points, which is the width of the marker column.
	 */
	private static final float DEFAULT_INDENT_DPI = DEFAULT_INDENT_CM * DPI
			/ INCH_2_CM;

	/**
	 * 0.2 cm becomes about 5.67 points, which is the width of the gap column.
	 */
	private static final float DEFAULT_SPACING_DPI = DEFAULT_SPACING_CM * DPI
			/ INCH_2_CM;

	private float indent = DEFAULT_INDENT_DPI;

	private float spacing = DEFAULT_SPACING_DPI;

	public PDLHtmlTagList(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	protected abstract String getListItemDescription();

	@Override
	public void started() throws PDLParseException {
		// Starting a new line only when not already after a text line keeps a list from opening
		// with an empty line.
		if (!isAfterTextLine()) {
			((PDLHtmlHandler) getHandler()).getPDEParser().newLine(true);
		}
		super.started();
	}

	@Override
	protected void startedCustomizeTable(Table table) {
		// Spans the full width of the current layout box. For example, with a 500 pt box the
		// content column gets 500 - 28.35 - 5.67 = 465.98 pt.
		float tableWidth = (float) getActivePad().getLayouter()
				.getBoundingBox().getWidth();
		table.setContentWidth(tableWidth);
		// Zero spacing and padding keep the marker and the content flush with the computed column
		// widths.
		table.setCellspacing(0);
		table.setCellpadding(0);
		TableColumn itemColumn = table.getColumn(0);
		TableColumn spaceColumn = table.getColumn(1);
		TableColumn contentColumn = table.getColumn(2);
		itemColumn.setVAlignment(CAlignment.TOP);
		// Markers are right-aligned so they end at the gap, and top-aligned so they sit on the
		// first line of a multi-line item.
		itemColumn.setHAlignment(CAlignment.RIGHT);
		itemColumn.setWidth(indent);
		spaceColumn.setWidth(spacing);
		contentColumn.setWidth(tableWidth - itemColumn.getWidth()
				- spaceColumn.getWidth());
	}
}
