package de.obvara.layout;

import java.awt.geom.Rectangle2D;

/**
 * Moves a container within a bounding box along one axis so that it sits at the box's left, center
 * or right (horizontal), or top, center or bottom (vertical; y points up, so TOP is the box's max
 * y). JUSTIFY aligns like LEFT here; the room between words is not stretched.
 */
public class Aligner {

	private int alignment = CAlignment.LEFT;

	private int axis = CAxis.HORIZONTAL;

	private int borderPolicy = CBorderPolicy.FIX;

	private Rectangle2D boundingBox;

	private ILayoutContainer container;

	public Aligner(Rectangle2D boundingBox, ILayoutContainer container) {
		this.boundingBox = boundingBox;
		this.container = container;
	}

	/**
	 * Aligns the container without trimming it.
	 */
	public void align() {
		align(false);
	}

	/**
	 * Aligns the container. With trim, the container's bounds are first recomputed without its
	 * trimmable children, so trailing white space does not count. With the GROW border policy a
	 * container larger than the box enlarges the box first (the box object itself is changed).
	 */
	public void align(boolean trim) {
		if (trim) {
			container.trim();
		}
		if (getBorderPolicy() == CBorderPolicy.GROW) {
			if (axis == CAxis.HORIZONTAL) {
				boundingBox.add(container.getMinX(), boundingBox.getMinY());
				boundingBox.add(container.getMaxX(), boundingBox.getMinY());
			} else {
				boundingBox.add(boundingBox.getMinX(), container.getMinY());
				boundingBox.add(boundingBox.getMinX(), container.getMaxY());
			}
		}
		float delta = computeDelta();
		if (axis == CAxis.HORIZONTAL) {
			if (delta != 0) {
				container.move(delta, 0);
			}
		} else if (delta != 0) {
			container.move(0, delta);
		}
	}

	/**
	 * The distance the container must move along the axis.
	 */
	protected float computeDelta() {
		float boxMin;
		float boxMax;
		float min;
		float max;
		if (axis == CAxis.HORIZONTAL) {
			boxMin = (float) boundingBox.getMinX();
			boxMax = (float) boundingBox.getMaxX();
			min = container.getMinX();
			max = container.getMaxX();
		} else {
			boxMin = (float) boundingBox.getMinY();
			boxMax = (float) boundingBox.getMaxY();
			min = container.getMinY();
			max = container.getMaxY();
		}
		switch (alignment) {
		case CAlignment.CENTER:
			return ((boxMin + boxMax) - (min + max)) / 2;
		case CAlignment.RIGHT:
		case CAlignment.TOP:
			return boxMax - max;
		case CAlignment.LEFT:
		case CAlignment.BOTTOM:
		case CAlignment.JUSTIFY:
			return boxMin - min;
		default:
			// an alignment of the other axis leaves the container where it is
			return 0;
		}
	}

	public int getAlignment() {
		return alignment;
	}

	public int getAxis() {
		return axis;
	}

	public int getBorderPolicy() {
		return borderPolicy;
	}

	public Rectangle2D getBoundingBox() {
		return boundingBox;
	}

	public ILayoutContainer getContainer() {
		return container;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setAxis(int axis) {
		this.axis = axis;
	}

	public void setBorderPolicy(int borderPolicy) {
		this.borderPolicy = borderPolicy;
	}

}
