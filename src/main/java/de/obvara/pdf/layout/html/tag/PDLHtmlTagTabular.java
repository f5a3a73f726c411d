package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.layout.CBorderPolicy;
import de.obvara.pdf.layout.element.PDLLF;
import de.obvara.pdf.layout.html.model.PDLTableEnd;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.model.Table;
import de.obvara.pdf.layout.html.model.TableSegment;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base of tags laid out as a table (tables and lists). The table is as wide as the pad unless
 * startedCustomizeTable says otherwise. Body rows are laid out as soon as they end, each on a line
 * of its own; a row is laid out only once. Text between the rows is dropped.
 */
public abstract class PDLHtmlTagTabular extends PDLHtmlTag {

	/**
	 * Takes what the table's children lay out outside of cells while the table is open.
	 */
	private IPDLTextPad betweenRows;

	protected PDLHtmlTagTabular(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new Table(parent == null ? null : parent.getHtmlElement()));
	}

	/**
	 * Lays out a row of the body.
	 */
	public void addBodyRow(PDLTableRow row) throws PDLParseException {
		layoutRows(Collections.singletonList(row));
	}

	/**
	 * Called when the table ends, before its end is laid out.
	 */
	protected void basicEnded() throws PDLParseException {
	}

	/**
	 * Called before an overflow of the table is replayed on the next pad.
	 */
	protected void basicReplayOverflow(List overflow) throws PDLParseException {
	}

	@Override
	public void ended() throws PDLParseException {
		betweenRows = null;
		basicEnded();
		IPDLTextPad pad = getActivePad();
		if (pad != null) {
			pad.layoutElement(new PDLTableEnd(getTable()));
			endCurrentLine(false);
		}
		setAfterTextLine(false);
		super.ended();
	}

	/**
	 * The pad of the table's children while the table is open.
	 */
	@Override
	protected IPDLTextPad getActivePad() {
		if (betweenRows != null) {
			return betweenRows;
		}
		return super.getActivePad();
	}

	public Table getTable() {
		return (Table) getHtmlElement();
	}

	@Override
	public TableSegment getTableRowParent() {
		return getTable().getBody();
	}

	/**
	 * The pad the table is laid out on.
	 */
	protected IPDLTextPad getTablePad() {
		return super.getActivePad();
	}

	/**
	 * Lays out each row (not laid out before) on a line of its own.
	 */
	protected void layoutRows(List rows) throws PDLParseException {
		IPDLTextPad pad = getTablePad();
		if (pad == null) {
			return;
		}
		for (Iterator i = rows.iterator(); i.hasNext();) {
			PDLTableRow row = (PDLTableRow) i.next();
			if (row.isPlaced()) {
				continue;
			}
			row.layoutCells();
			row.setPlaced(true);
			pad.layoutElement(row);
			pad.layoutElement(new PDLLF(pad.getTextFormat(), false));
		}
	}

	@Override
	public void replayOverflow(List overflow) throws PDLParseException {
		basicReplayOverflow(overflow);
		super.replayOverflow(overflow);
	}

	@Override
	public void started() throws PDLParseException {
		super.started();
		IPDLTextPad pad = getActivePad();
		if (pad != null) {
			getTable().setWidth((float) pad.getLayouter().getBoundingBox().getWidth());
		}
		startedCustomizeTable(getTable());
		if (pad != null) {
			PDLLayouter layouter = new PDLLayouter(new Rectangle2D.Float(0, 0, 0, 0));
			layouter.setPrimaryBorderPolicy(CBorderPolicy.GROW);
			layouter.setSecondaryBorderPolicy(CBorderPolicy.GROW);
			betweenRows = new PDLTextPad(pad.getTextFormat(), pad.getParagraphFormat(), layouter);
		}
	}

	/**
	 * Sets up the table from the tag (width, border, spacing, ...).
	 */
	protected void startedCustomizeTable(Table table) {
	}
}
