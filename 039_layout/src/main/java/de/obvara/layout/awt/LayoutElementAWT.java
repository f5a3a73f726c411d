/*
 * Base for layout components drawn with AWT: it holds optional font metrics that subclasses use
 * for measuring and painting, and its drawOn paints nothing.
 */
package de.obvara.layout.awt;

import de.obvara.layout.LayoutComponent;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;

public class LayoutElementAWT extends LayoutComponent {

	private FontMetrics fontMetrics;

	public LayoutElementAWT() {
		super();
	}

	public LayoutElementAWT(FontMetrics fontMetrics) {
		super();
		setFontMetrics(fontMetrics);
	}

	public void drawOn(final Graphics2D graphics) {
	}

	/**
	 * @return Returns the fontMetrics.
	 */
	public FontMetrics getFontMetrics() {
		return fontMetrics;
	}

	/**
	 * @param newFontMetrics
	 *            The fontMetrics to set.
	 */
	public void setFontMetrics(final FontMetrics newFontMetrics) {
		fontMetrics = newFontMetrics;
	}

	/**
	 * Returning null reports that this element cannot be split vertically.
	 */
	@Override
	public List splitVertical(float max, boolean reverse) {
		return null;
	}

}
