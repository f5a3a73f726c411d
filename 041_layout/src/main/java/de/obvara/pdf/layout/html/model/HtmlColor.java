/*
 * Stores an RGB colour as three floats on a 0 to 1 scale. A colour is built either from floats
 * directly or from a "#rrggbb" string, with each hex pair divided by 255.
 */
package de.obvara.pdf.layout.html.model;

import de.obvara.tools.hex.HexTools;

public class HtmlColor {

	private static final float CONST_255 = 255.0f;

	/**
	 * These shared instances have public setters, so changing one changes it for every holder.
	 */
	public static final HtmlColor BLACK = createColor(0.0f, 0.0f, 0.0f);

	public static final HtmlColor WHITE = createColor(1f, 1f, 1f);

	public static HtmlColor createColor(float red, float green, float blue) {
		return new HtmlColor(red, green, blue);
	}

	public static HtmlColor createColor(String rgbValue) {
		// Returns null for null, for empty input, and for anything that is not '#' plus exactly
		// six characters. For "#FF8000" the pairs give 255/255, 128/255 and 0/255, about 1.0,
		// 0.502 and 0.0.
		if (rgbValue == null || rgbValue.length() == 0) {
			return null;
		}
		if (rgbValue.charAt(0) != '#' || rgbValue.length() != 7) {
			return null;
		}
		String red = rgbValue.substring(1, 3);
		String green = rgbValue.substring(3, 5);
		String blue = rgbValue.substring(5, 7);
		return createColor(HexTools.hexStringToInt(red) / CONST_255,
				HexTools.hexStringToInt(green) / CONST_255,
				HexTools.hexStringToInt(blue) / CONST_255);
	}

	private float blue;

	private float green;

	private float red;

	protected HtmlColor(float red, float green, float blue) {
		super();
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public float getBlue() {
		return blue;
	}

	public float getGreen() {
		return green;
	}

	public float getRed() {
		return red;
	}

	public void setBlue(float blue) {
		this.blue = blue;
	}

	public void setGreen(float green) {
		this.green = green;
	}

	public void setRed(float red) {
		this.red = red;
	}
}
