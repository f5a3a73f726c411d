package de.obvara.layout;

import java.util.List;

/**
 * Class LayoutPrimitive represents a basic rectangular element of a series of
 * elements. It cannot be splitted and also won't need to. It's only there as a
 * placeholder or spacer.
 */
public class LayoutPrimitive extends LayoutComponent {

	/**
	 * Creates a new LayoutPrimitive with the width and height specified.
	 * 
	 * @param width
	 *            This primitive's width
	 * @param heigth
	 *            This primitive's height
	 */
	public LayoutPrimitive(float width, float heigth) {
		setWidth(width);
		setHeight(heigth);
	}

	/**
	 * Never splits. Null makes LayoutContainer.splitVertical move the whole primitive into the
	 * second part.
	 */
	public List splitVertical(float max, boolean reverse) {
		return null;
	}

}
