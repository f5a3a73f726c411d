package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.layout.CBorderPolicy;
import de.obvara.pdf.layout.html.model.PDLTableCell;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.TableRow;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.awt.geom.Rectangle2D;

/**
 * Base of tags laid out as a table row (tr, li). The cells are collected while the row is open; text
 * between the cells is dropped. When the row ends it is laid out by its segment or table.
 */
public abstract class PDLHtmlTagTableRow extends PDLHtmlTag {

	/**
	 * Takes what is laid out in the row outside of its cells.
	 */
	private IPDLTextPad betweenCells;

	private PDLTableRow pdlRow;

	protected PDLHtmlTagTableRow(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new TableRow(parent.getTableRowParent()));
	}

	public void addCell(PDLTableCell cell) {
		pdlRow.addCell(cell);
	}

	@Override
	public void ended() throws PDLParseException {
		super.ended();
		betweenCells = null;
		pdlRow.layoutCells();
		IHtmlTagImpl parent = getParent();
		if (parent instanceof PDLHtmlTagSegment) {
			((PDLHtmlTagSegment) parent).addRow(pdlRow);
		} else if (parent instanceof PDLHtmlTagTabular) {
			((PDLHtmlTagTabular) parent).addBodyRow(pdlRow);
		}
	}

	@Override
	protected IPDLTextPad getActivePad() {
		if (betweenCells != null) {
			return betweenCells;
		}
		return super.getActivePad();
	}

	public TableRow getRow() {
		return (TableRow) getHtmlElement();
	}

	/**
	 * The row does not get a pad of its own; its cells do.
	 */
	@Override
	protected boolean isCreateNewPad() {
		return false;
	}

	@Override
	public void started() throws PDLParseException {
		IPDLTextPad pad = super.getActivePad();
		if (pad != null) {
			PDLLayouter layouter = new PDLLayouter(new Rectangle2D.Float(0, 0, 0, 0));
			layouter.setPrimaryBorderPolicy(CBorderPolicy.GROW);
			layouter.setSecondaryBorderPolicy(CBorderPolicy.GROW);
			betweenCells = new PDLTextPad(pad.getTextFormat(), pad.getParagraphFormat(), layouter);
		}
		pdlRow = new PDLTableRow(getRow());
		startedCustomizeRow(getRow());
		super.started();
	}

	/**
	 * Sets up the row from the tag (background, alignments).
	 */
	protected void startedCustomizeRow(TableRow row) {
	}
}
