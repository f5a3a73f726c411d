/*
 * Blank AWT element of a given size.
 */
package de.obvara.layout.awt;

public class LayoutSpace extends LayoutElementAWT {

	public LayoutSpace(float width, float height) {
		super();
		setWidth(width);
		setHeight(height);
	}

	/**
	 * A zero-width space, such as the height marker TextProcessor adds at each line start, is not
	 * white space.
	 */
	public boolean isWhiteSpace() {
		return getWidth() > 0;
	}

	@Override
	public String toString() {
		return " ";
	}

}
