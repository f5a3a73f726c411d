/*
 * AWT element for one word: its size is measured from the font metrics, not stored, and drawOn
 * paints the text where the layout placed it.
 */
package de.obvara.layout.awt;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class LayoutString extends LayoutElementAWT {

	private String string;

	public LayoutString(String content, FontMetrics fontMetrics) {
		super(fontMetrics);
		setString(content);
	}

	@Override
	public void drawOn(Graphics2D graphics) {
		// The element's bottom edge minus descent and leading gives the baseline, e.g. minY 300,
		// descent 9, leading 1 gives 290.
		int baseline = (int) getMinY() - getFontMetrics().getDescent() - getFontMetrics().getLeading();
		graphics.drawString(getString(), (int) getMinX(), baseline);
	}

	@Override
	public float getHeight() {
		return getFontMetrics().getHeight();
	}

	/**
	 * @return Returns the string.
	 */
	public String getString() {
		return string;
	}

	@Override
	public float getWidth() {
		// Throws NullPointerException if the font metrics or the string were never set.
		return getFontMetrics().charsWidth(getString().toCharArray(), 0, getString().length());
	}

	/**
	 * @param newString
	 *            The string to set.
	 */
	public void setString(String newString) {
		string = newString;
	}

	@Override
	public String toString() {
		return getString();
	}

}
