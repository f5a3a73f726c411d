package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A rectangular piece of a layout: it has a position (its lower left corner, minX/minY) and a size,
 * can be moved, and may split itself when it does not fit.
 */
public interface ILayoutComponent {

	/**
	 * Calls the visitor's method for this kind of component and returns its result.
	 */
	public Object accept(ILayoutVisitor visitor);

	public Rectangle2D getBoundingBox();

	public float getHeight();

	public float getMaxX();

	public float getMaxY();

	public float getMinX();

	public float getMinY();

	public float getWidth();

	/**
	 * Moves the component by the distance given.
	 */
	public void move(float dx, float dy);

	/**
	 * Moves the component so that its lower left corner lies at x, y.
	 */
	public void moveTo(float x, float y);

	/**
	 * Forgets the state of an earlier layout, so the component can be laid out again.
	 */
	public void resetLayout();

	public void setHeight(float height);

	public void setWidth(float width);

	/**
	 * Splits the component so that the first part is at most limit wide. Null if it cannot be
	 * split, else [first part, rest].
	 */
	public List splitHorizontal(float limit);

	/**
	 * Splits the component so that the first part is at most limit high (measured from minY, or
	 * from maxY downwards when reverse). Null if it cannot be split, else [first part, rest].
	 */
	public List splitVertical(float limit, boolean reverse);

}
