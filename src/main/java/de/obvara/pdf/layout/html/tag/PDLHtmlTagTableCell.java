package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.layout.CBorderPolicy;
import de.obvara.pdf.layout.html.model.PDLTableCell;
import de.obvara.pdf.layout.html.model.TableCell;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.awt.geom.Rectangle2D;

/**
 * Base of table cell tags (td, th): the content is laid out on a pad of its own, as wide as the
 * cell's columns less margins, borders and paddings, and growing with the content. When the cell
 * ends, it is added to its row.
 */
public abstract class PDLHtmlTagTableCell extends PDLHtmlTag {

	protected PDLHtmlTagTableCell(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, new TableCell(((PDLHtmlTagTableRow) parent).getRow()));
	}

	@Override
	public void ended() throws PDLParseException {
		IPDLTextPad pad = getLocalPad();
		if (pad == null) {
			return;
		}
		// the local pad is cleared first, so the row's pad is the active one from now on
		setLocalPad(null);
		pad.close();
		float contentHeight = (float) pad.getLayoutContainer().getBoundingBox().getHeight();
		getCell().setContentHeight(contentHeight);
		((PDLHtmlTagTableRow) getParent()).addCell(new PDLTableCell(getCell(), pad.getLayoutContainer()));
		getCell().setDescent(getPDEParser().getLineDescent());
		getPDEParser().resetCurrentAscentDescent();
		getPDEParser().setParagraphFound(true);
		setAfterTextLine(false);
	}

	public TableCell getCell() {
		return (TableCell) getHtmlElement();
	}

	@Override
	protected boolean isCreateNewPad() {
		return true;
	}

	@Override
	public void started() throws PDLParseException {
		TableCell cell = getCell();
		String colspan = getHtmlTag().getAttribute("colspan");
		if (colspan != null) {
			try {
				cell.setColspan(Integer.parseInt(colspan.trim()));
			} catch (NumberFormatException e) {
				// one column
			}
		}
		cell.defineBgColor(getHtmlTag().getAttribute("bgcolor"));
		cell.defineAlign(getHtmlTag().getAttribute("align"));
		cell.defineVAlign(getHtmlTag().getAttribute("valign"));
		cell.defineStyle(getStyle());
		super.started();
		// the cell's text starts a paragraph of its own
		getPDEParser().setParagraphFound(true);
		getPDEParser().resetCurrentAscentDescent();
		setAfterTextLine(false);
	}

	/**
	 * A layouter as wide as the cell's content (at least 0), growing downwards.
	 */
	@Override
	protected PDLLayouter startedCustomizeLayouter(IPDLTextPad pad) {
		float width = Math.max(getCell().getColumnWidth() - getCell().getNonContentWidth(), 0);
		PDLLayouter result = new PDLLayouter(new Rectangle2D.Float(0, 0, width, 0));
		result.setPrimaryBorderPolicy(CBorderPolicy.FIX);
		result.setSecondaryBorderPolicy(CBorderPolicy.GROW);
		return result;
	}

	@Override
	protected PDLParagraphFormat startedCustomizeParagraphFormat(IPDLTextPad pad) {
		PDLParagraphFormat result = super.startedCustomizeParagraphFormat(pad).copy();
		result.setHAlignment(getCell().getHAlignment());
		result.setVAlignment(getCell().getVAlignment());
		return result;
	}
}
