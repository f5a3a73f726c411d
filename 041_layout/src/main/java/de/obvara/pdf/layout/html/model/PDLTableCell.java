/*
 * Layout component for a table cell. It wraps a LayoutContainer with the cell's content and
 * forwards the container calls to it. Width and box spacing come from the TableCell model. Its
 * height is the defined cell height or else the content height plus margins, paddings and borders.
 * A vertical split yields two new cells that share the same TableCell.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.layout.Aligner;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.LayoutContainer;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class PDLTableCell extends PDLTableElement implements ILayoutContainer {

	public PDLTableCell(TableElement element, ILayoutComponent content) {
		super(element);
		setComponent(content);
	}

	@Override
	public void add(ILayoutComponent element) {
		getContainer().add(element);
	}

	@Override
	public ILayoutComponent[] children() {
		return getContainer().children();
	}

	public Aligner createAligner(Rectangle2D boundingBox) {
		return getContainer().createAligner(boundingBox);
	}

	@Override
	protected ILayoutComponent createComponent() {
		return null;
	}

	@Override
	public Rectangle2D getBoundingBox() {
		return getContainer().getBoundingBox();
	}

	public List<ILayoutComponent> getChildren() {
		return getContainer().getChildren();
	}

	/**
	 * The content passed to the constructor must be a LayoutContainer, or this cast throws
	 * ClassCastException.
	 */
	protected LayoutContainer getContainer() {
		return (LayoutContainer) getComponent();
	}

	public float getContentHeight() {
		return getComponent().getHeight();
	}

	@Override
	public float getHeight() {
		// A defined height is used as is; without one, padding 4 on top and bottom around content
		// 30 gives 38.
		if (getElement().isVerticalExtensionValueDefined()) {
			return getElement().getHeight();
		} else {
			return getElement().getNonContentHeight() + getComponent().getHeight();
		}
	}

	public TableCell getTableCell() {
		return (TableCell) getElement();
	}

	public boolean isFixed() {
		return getContainer().isFixed();
	}

	public boolean remove(ILayoutComponent element) {
		return getContainer().remove(element);
	}

	public int size() {
		return getContainer().size();
	}

	@Override
	public List splitVertical(float max, boolean reverse) {
		// The content gets max minus the cell's vertical margins, paddings and border, and a null
		// from it means no split is possible. Both halves reuse the same TableCell, so each
		// carries the full spacing and border again.
		List splitContent = getComponent().splitVertical(max - getLocalVerticalSpace(), reverse);
		if (splitContent == null) {
			return null;
		}

		PDLTableCell first = new PDLTableCell(getTableCell(), (ILayoutComponent) splitContent.get(0));
		PDLTableCell second = new PDLTableCell(getTableCell(), (ILayoutComponent) splitContent.get(1));

		List result = new ArrayList();
		result.add(first);
		result.add(second);

		return result;
	}
}
