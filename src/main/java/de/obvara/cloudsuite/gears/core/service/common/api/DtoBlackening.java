package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A rectangle of a page to be blackened (user space units, origin lower left; page numbers
 * start at 1).
 */
public class DtoBlackening {

	private int page;

	private float x;

	private float y;

	private float width;

	private float height;

	public float getHeight() {
		return height;
	}

	public int getPage() {
		return page;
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

	public void setPage(int page) {
		this.page = page;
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
