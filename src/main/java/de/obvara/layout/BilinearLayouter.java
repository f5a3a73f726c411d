package de.obvara.layout;

import java.awt.geom.Rectangle2D;

/**
 * Lays out components along two axes: into lines along the primary (horizontal) axis, and the
 * lines along the secondary (vertical) axis, top to bottom.
 */
public class BilinearLayouter extends TextLayouter {

	public BilinearLayouter(Rectangle2D bbox) {
		super(bbox);
	}

}
