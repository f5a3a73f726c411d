package de.obvara.layout;

import java.awt.geom.Rectangle2D;

/**
 * This subclass of Layouter will serve as a base class for Layouters using
 * bounding rectangles.
 */
public abstract class RectLayouter extends Layouter {
	private Rectangle2D boundingBox;

	public RectLayouter(Rectangle2D bbox) {
		// Kept by reference, so GROW in LinearLayouter also enlarges the caller's rectangle.
		boundingBox = bbox;
	}

	public Rectangle2D getBoundingBox() {
		return boundingBox;
	}
}
