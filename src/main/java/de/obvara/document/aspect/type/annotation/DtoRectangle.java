/*
 * Holds a rectangle's position and size as four floats and is used by DtoAnnotationAppearance;
 * every value starts at zero, and no code checks that the width or height is positive.
 */
package de.obvara.document.aspect.type.annotation;

/**
 * A rectangle on a page: lower left corner and size.
 */
public class DtoRectangle {

	private float height;

	private float width;

	private float x;

	private float y;

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

}
