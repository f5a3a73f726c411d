/*
 * Holds an ordered, growable list of child components and keeps its own rectangle as the smallest
 * box around its children, along with the child that sets each edge. add and include grow the box
 * one child at a time. remove recomputes the box through exclude and enclose, but only when the
 * removed child set an edge. move and moveTo shift the container and its whole subtree together.
 * splitVertical cuts every child at one y position and returns the two halves as new containers,
 * recursing into children that cross the cut.
 */
package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LayoutContainer extends LayoutComponent implements
		ILayoutContainer {

	/**
	 * Only slots 0 to index-1 hold children. The array grows by five slots whenever it is full.
	 */
	private ILayoutComponent[] children = new ILayoutComponent[5];

	private boolean fixed = false;

	/**
	 * Number of children held, which is also the next free slot.
	 */
	private int index = 0;

	private boolean splitAllowed = true;

	/**
	 * The four edge fields point at the child that last set each edge of the box. include treats a
	 * null leftmost as meaning no child has been counted yet.
	 */
	private ILayoutComponent theBottommost = null;

	private ILayoutComponent theLeftmost = null;

	private ILayoutComponent theRightmost = null;

	private ILayoutComponent theTopmost = null;

	public Object accept(ILayoutVisitor visitor) {
		return visitor.visitFromLayoutContainer(this);
	}

	@Override
	public void add(ILayoutComponent element) {
		// For example, a sixth add to a five-slot array copies it into a ten-slot array.
		if (index >= children.length) {
			ILayoutComponent[] temp = new ILayoutComponent[children.length + 5];
			System.arraycopy(children, 0, temp, 0, children.length);
			children = temp;
		}
		children[index++] = element;
		include(element);
	}

	@Override
	public ILayoutComponent[] children() {
		// The copy is exactly index long, so writing to the returned array does not touch the
		// stored children.
		ILayoutComponent[] copy = new ILayoutComponent[index];
		System.arraycopy(children, 0, copy, 0, Math.min(children.length, index));
		return copy;
	}

	public Aligner createAligner(Rectangle2D boundingBox) {
		return new Aligner(boundingBox, this);
	}

	/**
	 * Clears the box and edge children, then re-includes children in order. When trim is true,
	 * children whose isTrimmable() returns true stay in the list but are left out of the box. If
	 * no child is included, the box stays at 0,0 with zero size.
	 */
	protected void enclose(boolean trim) {
		setMinX(0.0f);
		setMinY(0.0f);
		setWidth(0.0f);
		setHeight(0.0f);
		setTheBottommost(null);
		setTheLeftmost(null);
		setTheRightmost(null);
		setTheTopmost(null);
		for (int i = 0; i < index; i++) {
			ILayoutComponent child = children[i];
			if ((child instanceof ITrimmableComponent) == false) {
				include(child);
			} else {
				ITrimmableComponent trimmableElement = (ITrimmableComponent) child;
				if ((!trim) || (!trimmableElement.isTrimmable())) {
					include(child);
				}
			}
		}
	}

	/**
	 * Removing a child that sets no edge cannot shrink the box, so the box is rebuilt only when c
	 * was an edge child.
	 */
	protected void exclude(ILayoutComponent c) {
		boolean rebuild = false;
		if (c == getTheBottommost()) {
			rebuild = true;
		}
		if (c == getTheLeftmost()) {
			rebuild = true;
		}
		if (c == getTheTopmost()) {
			rebuild = true;
		}
		if (c == getTheRightmost()) {
			rebuild = true;
		}
		if (rebuild) {
			enclose(false);
		}
	}

	public List<ILayoutComponent> getChildren() {
		return new ArrayList<ILayoutComponent>(Arrays.asList(children()));
	}

	public ILayoutComponent getTheBottommost() {
		return theBottommost;
	}

	public ILayoutComponent getTheLeftmost() {
		return theLeftmost;
	}

	public ILayoutComponent getTheRightmost() {
		return theRightmost;
	}

	public ILayoutComponent getTheTopmost() {
		return theTopmost;
	}

	/**
	 * The first counted child copies its rectangle. Later children only widen it.
	 */
	protected void include(ILayoutComponent c) {
		if (getTheLeftmost() == null) {
			setTheLeftmost(c);
			setTheBottommost(c);
			setTheRightmost(c);
			setTheTopmost(c);
			setMinX(c.getMinX());
			setMinY(c.getMinY());
			setWidth(c.getWidth());
			setHeight(c.getHeight());
		} else {
			// The old right and top edges are saved before minX and minY move, so the width and
			// height can be rebuilt from them. For example, with the box at 0..10 on x and a child
			// at -5..3, minX becomes -5 and the width becomes 10-(-5)=15.
			float oldmaxx = getMaxX();
			float oldmaxy = getMaxY();

			if (c.getMinX() < getMinX()) {
				setMinX(c.getMinX());
				setTheLeftmost(c);
			}
			if (c.getMinY() < getMinY()) {
				setMinY(c.getMinY());
				setTheBottommost(c);
			}
			if (c.getMaxX() > oldmaxx) {
				setWidth(c.getMaxX() - getMinX());
				setTheRightmost(c);
			} else {
				setWidth(oldmaxx - getMinX());
			}
			if (c.getMaxY() > oldmaxy) {
				setHeight(c.getMaxY() - getMinY());
				setTheTopmost(c);
			} else {
				setHeight(oldmaxy - getMinY());
			}
		}
	}

	public boolean isFixed() {
		return fixed;
	}

	public boolean isSplitAllowed() {
		return splitAllowed;
	}

	@Override
	public void move(float dX, float dY) {
		// Children are moved by the same offset, so they keep their positions relative to the
		// container.
		super.move(dX, dY);
		for (int i = 0; i < index; i++) {
			children[i].move(dX, dY);
		}
	}

	/**
	 * Moves the contents of this component by the distance specified. This
	 * method does not move the layoutcomponent itself, just the complete tree
	 * of elements in this component.
	 * 
	 * @param dX
	 *            The distance to move on the x axis
	 * @param dY
	 *            The distance to move on the y axis
	 */
	public void moveChildren(float dX, float dY) {
		for (int i = 0; i < index; i++) {
			children[i].move(dX, dY);
		}
	}

	/**
	 * Moves the component to a new position.
	 * 
	 * This method will move all children to the new position.
	 * 
	 * @param newX
	 *            The new X location of this component.
	 * @param newY
	 *            The new Y location of this component.
	 */
	@Override
	public void moveTo(float newX, float newY) {
		// The offset is taken from the container's own lower corner. The whole subtree then shifts
		// by that amount.
		float dx = newX - getMinX();
		float dy = newY - getMinY();
		move(dx, dy);
	}

	/**
	 * Children are matched by identity, and only the first match is removed.
	 */
	public boolean remove(ILayoutComponent element) {
		boolean removed = false;
		for (int i = 0; i < index; i++) {
			if (element == children[i]) {
				removed = true;
				index--;
				if (i < index) {
					// Later children shift one slot left. For example, removing i=1 with index 4
					// copies two entries, and index becomes 3.
					System.arraycopy(children, i + 1, children, i, index - i);
				}
				children[index] = null;
				break;
			}
		}
		if (removed) {
			exclude(element);
		}
		return removed;
	}

	public void setFixed(boolean fixedHeight) {
		this.fixed = fixedHeight;
	}

	public void setSplitAllowed(boolean splitAllowed) {
		this.splitAllowed = splitAllowed;
	}

	protected void setTheBottommost(ILayoutComponent component) {
		theBottommost = component;
	}

	protected void setTheLeftmost(ILayoutComponent component) {
		theLeftmost = component;
	}

	protected void setTheRightmost(ILayoutComponent component) {
		theRightmost = component;
	}

	protected void setTheTopmost(ILayoutComponent component) {
		theTopmost = component;
	}

	public int size() {
		return index;
	}

	/**
	 * Returns null when splitting is disabled. With no children the loop never runs, and the list
	 * holds two null entries.
	 */
	public List<ILayoutComponent> splitVertical(float maxHeight, boolean reverse) {
		if (isSplitAllowed() == false) {
			return null;
		}
		if (children == null) {
			return null;
		}
		if (children.length == 0) {
			return null;
		}
		// max is the y of the cut. For example, with minY 10 and maxHeight 50 and reverse false,
		// max is 60. In reverse, the cut is measured down from maxY.
		float max = 0;
		if (reverse) {
			max = getMaxY() - maxHeight;
		} else {
			max = getMinY() + maxHeight;
		}
		LayoutContainer first = null;
		LayoutContainer second = null;
		ILayoutComponent childFirst = null;
		ILayoutComponent childSecond = null;
		for (int i = 0; i < index; i++) {
			ILayoutComponent child = children[i];
			// A child lying wholly past the cut goes to the second half. The first half gets a
			// zero-height placeholder of the child's width at the cut line.
			if (!reverse && child.getMinY() > max) {
				childFirst = new LayoutPrimitive(child.getWidth(), 0);
				childFirst.moveTo(child.getMinX(), max);
				childSecond = child;
			} else if (!reverse && child.getMaxY() > max) {
				// A child crossing the cut is asked to split at its own remaining height. If it
				// returns null, as LayoutPrimitive does, the whole child goes to the second half.
				List<ILayoutComponent> childSplit = child.splitVertical(max
						- child.getMinY(), reverse);
				if (childSplit == null) {
					childFirst = new LayoutPrimitive(child.getWidth(), 0);
					childFirst.moveTo(child.getMinX(), max);
					childSecond = child;
				} else {
					childFirst = childSplit.get(0);
					childSecond = childSplit.get(1);
				}
			} else if (reverse && child.getMaxY() < max) {
				childFirst = new LayoutPrimitive(child.getWidth(), 0);
				childFirst.moveTo(child.getMinX(), max);
				childSecond = child;
			} else if (reverse && child.getMinY() < max) {
				List<ILayoutComponent> childSplit = child.splitVertical(child
						.getMaxY()
						- max, reverse);
				if (childSplit == null) {
					childFirst = new LayoutPrimitive(child.getWidth(), 0);
					childFirst.moveTo(child.getMinX(), max);
					childSecond = child;
				} else {
					childFirst = childSplit.get(0);
					childSecond = childSplit.get(1);
				}
			} else {
				// A child wholly before the cut stays in the first half, and a placeholder marks
				// its column in the second.
				childFirst = child;
				childSecond = new LayoutPrimitive(child.getWidth(), 0);
				childSecond.moveTo(child.getMinX(), max);
			}
			if (first == null) {
				// The two containers are created on the first child only.
				first = new LayoutContainer();
			}
			first.add(childFirst);
			if (second == null) {
				second = new LayoutContainer();
			}
			second.add(childSecond);
		}
		List<ILayoutComponent> result = new ArrayList<ILayoutComponent>();
		result.add(first);
		result.add(second);
		return result;
	}

	public void trim() {
		// Shrinks the box to leave out trimmable children, without removing them from the list.
		enclose(true);
	}

}
