package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Base of layout components: a rectangle given by its lower left corner and its size. It cannot be
 * split unless a subclass says otherwise.
 */
public abstract class LayoutComponent implements ILayoutComponent {

	private float height = 0.0f;

	private float minX = 0.0f;

	private float minY = 0.0f;

	private float width = 0.0f;

	public Object accept(ILayoutVisitor visitor) {
		return visitor.visitFromLayoutComponent(this);
	}

	/**
	 * A new rectangle from getMinX, getMinY, getWidth and getHeight, so overridden sizes count.
	 */
	public Rectangle2D getBoundingBox() {
		return new Rectangle2D.Float(getMinX(), getMinY(), getWidth(), getHeight());
	}

	public float getHeight() {
		return height;
	}

	public float getMaxX() {
		return getMinX() + getWidth();
	}

	public float getMaxY() {
		return getMinY() + getHeight();
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public float getWidth() {
		return width;
	}

	public void move(float dx, float dy) {
		minX += dx;
		minY += dy;
	}

	public void moveTo(float x, float y) {
		minX = x;
		minY = y;
	}

	/**
	 * Puts the component back to the origin; its size stays.
	 */
	public void resetLayout() {
		moveTo(0.0f, 0.0f);
	}

	public void setHeight(float height) {
		this.height = height;
	}

	protected void setMinX(float minX) {
		this.minX = minX;
	}

	protected void setMinY(float minY) {
		this.minY = minY;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Null: not splittable.
	 */
	public List splitHorizontal(float limit) {
		return null;
	}

	/**
	 * Null: not splittable.
	 */
	public List splitVertical(float limit, boolean reverse) {
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getMinX() + "," + getMinY() + "," + getWidth() + "x" + getHeight()
				+ "]";
	}
}
