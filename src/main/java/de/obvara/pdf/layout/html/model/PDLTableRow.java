package de.obvara.pdf.layout.html.model;

import de.obvara.layout.CAlignment;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutContainer;
import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.pad.PDLTextPad;

import java.util.ArrayList;
import java.util.List;

/**
 * A laid out table row: its cells side by side, each as wide as its columns and all as high as the
 * highest. The cell contents are placed inside the cells' margins, borders and paddings by the
 * cells' alignments. The row is laid out as one element and is not split.
 */
public class PDLTableRow extends PDLTableElement {

	private final List<PDLTableCell> cells = new ArrayList<>();

	/** x of each cell's outer box, relative to the row */
	private final List<Float> cellOffsets = new ArrayList<>();

	private boolean laidOut = false;

	private boolean placed = false;

	public PDLTableRow(TableRow row) {
		super(row);
	}

	public void addCell(PDLTableCell cell) {
		cells.add(cell);
	}

	@Override
	protected ILayoutComponent createComponent() {
		return new LayoutContainer();
	}

	public List<PDLTableCell> getCells() {
		return new ArrayList<>(cells);
	}

	public TableRow getTableRow() {
		return (TableRow) getElement();
	}

	/**
	 * true once the row was put on a pad; a row is laid out only once.
	 */
	public boolean isPlaced() {
		return placed;
	}

	/**
	 * Positions the cells (relative to the row's lower left corner at 0, 0). Called once, when all
	 * cells are known.
	 */
	public void layoutCells() {
		if (laidOut) {
			return;
		}
		laidOut = true;
		float height = 0f;
		for (PDLTableCell cell : cells) {
			height = Math.max(height, cell.getHeight());
		}
		LayoutContainer container = (LayoutContainer) getComponent();
		float x = 0f;
		for (PDLTableCell cell : cells) {
			TableCell tableCell = cell.getTableCell();
			float width = tableCell.getWidth();
			tableCell.fixHeight(height);
			ILayoutComponent content = cell.getComponent();
			float left = tableCell.getLeftMargin() + borderWidth(tableCell) + tableCell.getLeftPadding();
			float right = tableCell.getRightMargin() + borderWidth(tableCell) + tableCell.getRightPadding();
			float bottom = tableCell.getBottomMargin() + borderWidth(tableCell) + tableCell.getBottomPadding();
			float top = tableCell.getTopMargin() + borderWidth(tableCell) + tableCell.getTopPadding();
			float freeX = Math.max(0f, width - left - right - content.getWidth());
			float freeY = Math.max(0f, height - bottom - top - content.getHeight());
			float dx = 0f;
			int hAlignment = tableCell.getHAlignment();
			if (hAlignment == CAlignment.CENTER) {
				dx = freeX / 2f;
			} else if (hAlignment == CAlignment.RIGHT) {
				dx = freeX;
			}
			float dy = freeY / 2f;
			int vAlignment = tableCell.getVAlignment();
			if (vAlignment == CAlignment.TOP) {
				dy = freeY;
			} else if (vAlignment == CAlignment.BOTTOM) {
				dy = 0f;
			}
			content.moveTo(x + left + dx, bottom + dy);
			container.add(content);
			cellOffsets.add(x);
			x += width;
		}
		// the row's box
		LayoutPrimitive lowerLeft = new LayoutPrimitive(0f, 0f);
		LayoutPrimitive upperRight = new LayoutPrimitive(0f, 0f);
		upperRight.moveTo(Math.max(x, getWidth()), height);
		container.add(lowerLeft);
		container.add(upperRight);
	}

	private static float borderWidth(TableElement element) {
		HtmlBorder border = element.getBorder();
		return border == null ? 0f : border.getWidth();
	}

	/**
	 * Marks the row as put on a pad.
	 */
	public void setPlaced(boolean placed) {
		this.placed = placed;
	}

	/**
	 * Rows are not split.
	 */
	@Override
	public List splitVertical(float limit, boolean reverse) {
		return null;
	}

	/**
	 * Draws the row's background and border, then each cell's background, border and content.
	 */
	@Override
	public void writeOn(ICSDevice device) {
		super.writeOn(device);
		for (int i = 0; i < cells.size(); i++) {
			PDLTableCell cell = cells.get(i);
			float x = getMinX() + cellOffsets.get(i);
			renderElementBackground(device, cell, x, getMinY());
			renderElementBorder(device, cell, x, getMinY());
			PDLTextPad.write(cell.getComponent(), device);
		}
	}
}
