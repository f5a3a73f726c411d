package de.obvara.pdf.design.widget;

import java.awt.Color;

/**
 * Font settings of a new field's text (default appearance).
 */
public class FontInfo {

	private String fontName = "Helv";

	/** negative: automatic size */
	private float fontSize = -1;

	private Color fontColor;

	/**
	 * The default appearance string ("/Helv 12 Tf 0 g"); automatic size is 0.
	 */
	public String createDA() {
		StringBuilder sb = new StringBuilder();
		sb.append('/').append(fontName).append(' ').append(fontSize < 0 ? "0" : Float.toString(fontSize)).append(" Tf");
		if (fontColor == null) {
			sb.append(" 0 g");
		} else {
			float[] rgb = fontColor.getRGBColorComponents(null);
			sb.append(String.format(java.util.Locale.ROOT, " %.3f %.3f %.3f rg", rgb[0], rgb[1], rgb[2]));
		}
		return sb.toString();
	}

	public Color getFontColor() {
		return fontColor;
	}

	public String getFontName() {
		return fontName;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
}
