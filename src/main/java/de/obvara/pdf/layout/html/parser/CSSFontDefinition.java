package de.obvara.pdf.layout.html.parser;

import de.obvara.html.IStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The font properties of a style: font-family, font-size, font-style and font-weight, taken from the
 * single properties or else from the "font" shorthand ("italic bold 12pt/14pt Arial, serif"). A
 * property that is not set is null.
 */
public class CSSFontDefinition {

	/**
	 * Reads the font properties of the style.
	 */
	static public CSSFontDefinition createFromStyle(IStyle style) {
		CSSFontDefinition result = new CSSFontDefinition();
		String shorthand = style.getPropertyValue("font");
		if (shorthand != null) {
			result.parseShorthand(shorthand.trim());
		}
		String value = style.getPropertyValue("font-family");
		if (value != null) {
			result.fontFamily = value;
		}
		value = style.getPropertyValue("font-size");
		if (value != null) {
			result.fontSize = value;
		}
		value = style.getPropertyValue("font-style");
		if (value != null) {
			result.fontStyle = value;
		}
		value = style.getPropertyValue("font-weight");
		if (value != null) {
			result.fontWeight = value;
		}
		return result;
	}

	private String fontFamily;

	private String fontSize;

	private String fontStyle;

	private String fontWeight;

	protected CSSFontDefinition() {
		super();
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public String getFontSize() {
		return fontSize;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	/**
	 * Style, variant and weight come first, then the size (with an optional /line-height), then
	 * the families.
	 */
	protected void parseShorthand(String shorthand) {
		List<String> tokens = new ArrayList<>(List.of(shorthand.split("\\s+")));
		while (!tokens.isEmpty()) {
			String token = tokens.get(0).toLowerCase();
			if ("italic".equals(token) || "oblique".equals(token)) {
				fontStyle = token;
			} else if ("bold".equals(token) || "bolder".equals(token) || "lighter".equals(token)
					|| token.matches("[1-9]00")) {
				fontWeight = token;
			} else if (!"normal".equals(token) && !"small-caps".equals(token)) {
				break;
			}
			tokens.remove(0);
		}
		if (tokens.isEmpty()) {
			return;
		}
		String size = tokens.remove(0);
		int slash = size.indexOf('/');
		fontSize = slash >= 0 ? size.substring(0, slash) : size;
		if (!tokens.isEmpty()) {
			fontFamily = String.join(" ", tokens);
		}
	}
}
