package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This subclass of Layouter represents a Layouter allowing linear layout of
 * elements
 */
public class LinearLayouter extends RectLayouter {

	/**
	 * add, getMax, getLinearPosition and resetContainer treat any axis other than CAxis.HORIZONTAL
	 * as vertical.
	 */
	private int axis = CAxis.X;

	private int borderPolicy = CBorderPolicy.FIX;

	private int direction = CDirection.ASCENDING;

	private LayoutContainer layoutContainer;

	/**
	 * Creates a new LinearLayouter, using the Rectangle2D specified and a new
	 * LayoutContainer.
	 * 
	 * @param bbox
	 *            The Rectangle2d this layouter uses.
	 */
	public LinearLayouter(Rectangle2D bbox) {
		this(bbox, new LayoutContainer());
	}

	/**
	 * Creates a new LinearLayouter, using the Rectangle2D and the
	 * LayoutContainer specified.
	 * 
	 * @param bbox
	 *            The Rectangle2d this layouter uses.
	 * @param layoutBox
	 *            The LayoutContainer containing this layouter's elements.
	 */
	public LinearLayouter(Rectangle2D bbox, LayoutContainer layoutBox) {
		super(bbox);
		setLayoutContainer(layoutBox);
		// Places the container at the start corner of the box before the first add.
		resetContainer();
	}

	public List<ILayoutComponent> add(ILayoutComponent element, boolean force) {
		float delta = 0.0f;
		float newX = 0.0f;
		float newY = 0.0f;

		// The element is placed flush against the container's current edge along the axis. When
		// descending it goes before minX, so the row grows towards lower coordinates.
		if (axis == CAxis.HORIZONTAL) {
			delta = element.getWidth();
			if (CDirection.isDescending(getDirection())) {
				newX = getLayoutContainer().getMinX() - element.getWidth();
			} else {
				newX = getLayoutContainer().getMaxX();
			}
			newY = getLayoutContainer().getMinY();
		} else {
			delta = element.getHeight();
			newX = getLayoutContainer().getMinX();
			if (CDirection.isDescending(getDirection())) {
				newY = getLayoutContainer().getMinY() - element.getHeight();
			} else {
				newY = getLayoutContainer().getMaxY();
			}
		}

		// Only the extent along the axis is checked. The size across the axis is never tested.
		boolean fit = isLayoutable(delta);

		if (fit || force) {
			element.moveTo(newX, newY);
			getLayoutContainer().add(element);
			// With GROW, the box is widened in place to cover both container corners
			// (Rectangle2D.add).
			if (getBorderPolicy() == CBorderPolicy.GROW) {
				getBoundingBox().add(getLayoutContainer().getMaxX(),
						getLayoutContainer().getMaxY());
				getBoundingBox().add(getLayoutContainer().getMinX(),
						getLayoutContainer().getMinY());
			}
			// Null means the element fit. An empty list means it was forced in despite
			// overflowing. The list below means it was not added.
			return fit?null:new ArrayList<ILayoutComponent>();
		}
			
		List<ILayoutComponent> result = new ArrayList<ILayoutComponent>();
		result.add(element);
		return result;
	}

	@Override
	public List<ILayoutComponent> close() {
		return null;
	}

	/**
	 * Creates a new LinearLayouter based on the leftover size of this
	 * layouter's bounding box and its current linear position. The new
	 * layouter's bounding box is a Rectangle2D the size of the empty space,
	 * measured from the end of the linear position. The position and direction
	 * does not change.
	 * 
	 * @return A LinearLayouter representing, as its bounding box the
	 *         Rectangle2D of empty space left over in this layouter, before
	 *         closing it off.
	 */
	public LinearLayouter createRemainingLayouter() {
		// For example, a horizontal ascending box at x 0 with width 100 and a position of 30 gives
		// x 30, width 70. Descending keeps x 0 with width 70. The result has its own new
		// container.
		double x = getBoundingBox().getMinX();
		double y = getBoundingBox().getMinY();
		double w = getBoundingBox().getWidth();
		double h = getBoundingBox().getHeight();
		Rectangle2D rect = null;

		if (axis == CAxis.HORIZONTAL) {
			if (CDirection.isDescending(getDirection()) == true) {
				rect = new Rectangle2D.Double(x, y, w - getLinearPosition(), h);
			} else {
				rect = new Rectangle2D.Double(x + getLinearPosition(), y, w
						- getLinearPosition(), h);
			}
		} else {
			if (CDirection.isDescending(getDirection()) == true) {
				rect = new Rectangle2D.Double(x, y, w, h - getLinearPosition());
			} else {
				rect = new Rectangle2D.Double(x, y + getLinearPosition(), w, h
						- getLinearPosition());
			}
		}

		LinearLayouter result = new LinearLayouter(rect);
		result.setAxis(getAxis());
		result.setDirection(getDirection());
		result.setBorderPolicy(getBorderPolicy());
		return result;
	}

	/**
	 * @return The axis this layouter is currently using
	 * @see #setAxis(int)
	 */
	public int getAxis() {
		return axis;
	}

	/**
	 * @return The border policy this layouter is using
	 * @see #setBorderPolicy(int)
	 */
	public int getBorderPolicy() {
		return borderPolicy;
	}

	/**
	 * 
	 * @return The direction this layouter is currently using
	 * @see #setDirection(int)
	 */
	public int getDirection() {
		return direction;
	}

	public LayoutContainer getLayoutContainer() {
		return layoutContainer;
	}

	/**
	 * @return The current linear position of the layouter.
	 */
	protected float getLinearPosition() {
		// The extent already used along the axis, taken from the container bounds.
		return axis == CAxis.HORIZONTAL ? getLayoutContainer().getWidth()
				: getLayoutContainer().getHeight();
	}

	/**
	 * @return The maximum width or the height, depending on the layout axis,
	 *         of the bounding Rectangle describing this layouter.
	 */
	protected float getMax() {
		return (float) (axis == CAxis.HORIZONTAL ? getBoundingBox().getWidth()
				: getBoundingBox().getHeight());
	}

	/**
	 * Returns whether an element with this extent along the layout axis can be
	 * correctly layed out.
	 * 
	 * @param delta
	 *            The extent of the new element along the layout axis
	 * @return true if the element fits or the border policy allows growing
	 */
	protected boolean isLayoutable(float delta) {
		if (getBorderPolicy() == CBorderPolicy.GROW) {
			return true;
		}
		// Inclusive test: with 80 of 100 used, an element of 20 fits and one of 21 does not.
		return getLinearPosition() + delta <= getMax();
	}

	@Override
	public void removeLast() {
		if (getLayoutContainer().size() == 0) {
			return;
		}

		// The last child in insertion order. Bounds are rebuilt only if it held an edge.
		ILayoutComponent[] components = getLayoutContainer().children();
		ILayoutComponent component = components[components.length - 1];
		getLayoutContainer().remove(component);
	}

	@Override
	protected void reset() {
		super.reset();
		// Swaps in a new container instead of clearing the old one, so holders of the old
		// container keep its contents.
		setLayoutContainer(new LayoutContainer());
		resetContainer();
	}

	/**
	 * Moves the layout container to its start position within the bounding
	 * box.
	 */
	protected void resetContainer() {
		float bminx = (float) getBoundingBox().getMinX();
		float bminy = (float) getBoundingBox().getMinY();
		float bmaxx = (float) getBoundingBox().getMaxX();
		float bmaxy = (float) getBoundingBox().getMaxY();
		float width = getLayoutContainer().getWidth();
		float height = getLayoutContainer().getHeight();

		if (axis == CAxis.HORIZONTAL) {
			if (CDirection.isDescending(getDirection())) {
				// When descending, the container's far edge is aligned to the box's max edge. An
				// empty container (size 0) sits exactly at the max.
				getLayoutContainer().moveTo(bmaxx - width, bminy);
			} else {
				getLayoutContainer().moveTo(bminx, bminy);
			}
		} else {
			if (CDirection.isDescending(getDirection())) {
				getLayoutContainer().moveTo(bminx, bmaxy - height);
			} else {
				getLayoutContainer().moveTo(bminx, bminy);
			}
		}
	}

	/**
	 * Sets the axis for this linear layouter to either CAxis.HORIZONTAL or
	 * CAxis.VERTICAL
	 * 
	 * @param axis
	 */
	public void setAxis(int axis) {
		this.axis = axis;
		// Repositions the container, and any children already added, immediately.
		resetContainer();
	}

	/**
	 * Sets this layouter's border policy
	 * 
	 * @param borderPolicy
	 * @see #getBorderPolicy()
	 */
	public void setBorderPolicy(int borderPolicy) {
		this.borderPolicy = borderPolicy;
		resetContainer();
	}

	public void setDirection(int direction) {
		this.direction = direction;
		resetContainer();
	}

	/**
	 * Sets the layout container for this layouter
	 */
	protected void setLayoutContainer(LayoutContainer newBox) {
		layoutContainer = newBox;
	}
}
