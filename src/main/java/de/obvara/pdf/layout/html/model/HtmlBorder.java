package de.obvara.pdf.layout.html.model;

/**
 * A border: its line width in points (1 unless set) and color (black unless set).
 */
public class HtmlBorder {

	private HtmlColor color = HtmlColor.BLACK;

	private float width = 1f;

	public HtmlBorder() {
		super();
	}

	public HtmlColor getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public void setColor(HtmlColor color) {
		this.color = color;
	}

	public void setWidth(float width) {
		this.width = width;
	}
}
