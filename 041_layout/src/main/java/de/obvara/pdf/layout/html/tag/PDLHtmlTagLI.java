/*
 * started() fills the first cell with the marker of the nearest enclosing list, leaves the second
 * empty and opens the third, which stays open until ended(). While a cell is open, getActivePad
 * returns that cell's own text pad, so child tags write into the cell. endCell closes and measures
 * the pad and adds it to the row, after which the row's pad is active again. startCell and endCell
 * must therefore alternate.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.layout.CBorderPolicy;
import de.obvara.pdf.layout.html.model.PDLTableCell;
import de.obvara.pdf.layout.html.model.TableCell;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.awt.geom.Rectangle2D;

/**
 * A <LI> list item, laid out as a table row with a cell for the item marker,
 * an empty cell and a cell for the content.
 */
public class PDLHtmlTagLI extends PDLHtmlTagTableRow {

	private TableCell cell;

	/**
	 * Pad of the open cell; while non-null it replaces the row's pad as the active pad.
	 */
	private IPDLTextPad cellPad;

	public PDLHtmlTagLI(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	/**
	 * cellPad is cleared before closing so that endCellPad afterwards works on the outer pad. The
	 * closed container's bounding-box height becomes the cell's content height.
	 */
	protected void createCellElements() {
		IPDLTextPad pad = getCellPad();
		setCellPad(null);
		pad.close();
		Rectangle2D rect = pad.getLayoutContainer().getBoundingBox();
		float contentHeigth = (float) rect.getHeight();
		getCell().setContentHeight(contentHeigth);
		PDLTableCell pdeCell = new PDLTableCell(getCell(), pad.getLayoutContainer());
		addCell(pdeCell);
		getCell().setDescent(getPDEParser().getLineDescent());
	}

	protected void endCell() throws PDLParseException {
		createCellElements();
		setAfterTextLine(false);
		getPDEParser().resetCurrentAscentDescent();
		endCellPad();
		setCell(null);
	}

	/**
	 * Each non-null end-of-tag format or layouter replaces the pad's current one and clears the
	 * stored previous value.
	 */
	protected final void endCellPad() throws PDLParseException {
		IPDLTextPad activePad = getActivePad();
		PDLTextFormat textFormat = endedCustomizeTextFormat(activePad);
		if (textFormat != null) {
			activePad.setTextFormat(textFormat);
			setPreviousTextFormat(null);
		}
		PDLParagraphFormat paragraphFormat = endedCustomizeParagraphFormat(activePad);
		if (paragraphFormat != null) {
			activePad.setParagraphFormat(paragraphFormat);
			setPreviousParagraphFormat(null);
		}
		PDLLayouter layouter = endedCustomizeLayouter(activePad);
		if (layouter != null) {
			activePad.setLayouter(layouter);
			setPreviousLayouter(null);
		}
	}

	@Override
	public void ended() throws PDLParseException {
		endCell();
		super.ended();
	}

	@Override
	protected IPDLTextPad getActivePad() {
		if (getCellPad() == null) {
			return super.getActivePad();
		}
		return getCellPad();
	}

	protected TableCell getCell() {
		return cell;
	}

	protected IPDLTextPad getCellPad() {
		return cellPad;
	}

	/**
	 * Returns "?" when no ancestor is a list.
	 */
	protected String getListItemDescription() {
		PDLHtmlTagList listTag = getParentList();
		if (listTag == null) {
			return "?";
		}
		return listTag.getListItemDescription();
	}

	/**
	 * Stops at the first PDLHtmlTagList going upward, so in nested lists the innermost list is
	 * used.
	 */
	protected PDLHtmlTagList getParentList() {
		IHtmlTagImpl tag = getParent();
		while (tag != null && !(tag instanceof PDLHtmlTagList)) {
			tag = tag.getParent();
		}
		return (PDLHtmlTagList)tag;
	}

	protected void setCell(TableCell cell) {
		this.cell = cell;
	}

	protected void setCellPad(IPDLTextPad cellPad) {
		this.cellPad = cellPad;
	}

	protected void startCell() throws PDLParseException {
		TableCell cell = new TableCell(getRow());
		setCell(cell);
		setAfterTextLine(false);
		getPDEParser().setParagraphFound(true);
		getPDEParser().resetCurrentAscentDescent();
		startCellPad();
	}

	/**
	 * Runs while no cell pad is open, so getActivePad yields the outer pad. If that is null, no
	 * cell pad is created.
	 */
	protected void startCellPad() {
		IPDLTextPad pad = getActivePad();
		if (pad == null) {
			return;
		}
		PDLTextFormat newTextFormat = startedCellCustomizeTextFormat(pad);
		PDLParagraphFormat newParagraphFormat = startedCellCustomizeParagraphFormat(pad);
		PDLLayouter newLayouter = startedCellCustomizeLayouter(pad);
		IPDLTextPad newPad = new PDLTextPad(newTextFormat, newParagraphFormat, newLayouter);
		setCellPad(newPad);
	}

	@Override
	public void started() throws PDLParseException {
		super.started();
		startCell();
		// The marker is written and flushed into the first cell before it closes. The third cell
		// is closed by ended().
		char[] listItemDescription = getListItemDescription().toCharArray();
		text(listItemDescription, 0, listItemDescription.length);
		getPDEParser().flush();
		endCell();
		startCell();
		endCell();
		startCell();
	}

	/**
	 * Zero-height box whose width is the column width minus the non-content width, floored at 0:
	 * column 100 with 12 non-content gives 88, column 10 gives 0.
	 */
	protected PDLLayouter startedCellCustomizeLayouter(IPDLTextPad pad) {
		float unused = getCell().getNonContentWidth();
		float width = Math.max(getCell().getColumnWidth() - unused, 0);
		Rectangle2D bbox = new Rectangle2D.Float(0, 0, width, 0);
		PDLLayouter result = new PDLLayouter(bbox);
		result.setPrimaryBorderPolicy(CBorderPolicy.FIX);
		result.setSecondaryBorderPolicy(CBorderPolicy.GROW);
		return result;
	}

	/**
	 * Copied so that setting the cell alignment leaves the outer pad's paragraph format untouched.
	 */
	protected PDLParagraphFormat startedCellCustomizeParagraphFormat(IPDLTextPad pad) {
		PDLParagraphFormat result = pad.getParagraphFormat().copy();
		result.setHAlignment(getCell().getHAlignment());
		result.setVAlignment(getCell().getVAlignment());
		return result;
	}

	/**
	 * The text format object is shared with the outer pad, not copied.
	 */
	protected PDLTextFormat startedCellCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat result = pad.getTextFormat();
		return result;
	}

}
