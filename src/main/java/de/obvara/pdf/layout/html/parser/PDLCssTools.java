package de.obvara.pdf.layout.html.parser;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.IFontFactory;

import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Reads CSS values: colors, lengths (in points), font sizes and font families.
 */
public final class PDLCssTools {

	/** points per CSS pixel (96 px = 72 pt) */
	private static final float PT_PER_PX = 0.75f;

	private static final float MEDIUM_FONT_SIZE = 12f;

	private static final Map<String, String> COLORS = Map.ofEntries(Map.entry("black", "000000"),
			Map.entry("silver", "c0c0c0"), Map.entry("gray", "808080"), Map.entry("grey", "808080"),
			Map.entry("white", "ffffff"), Map.entry("maroon", "800000"), Map.entry("red", "ff0000"),
			Map.entry("purple", "800080"), Map.entry("fuchsia", "ff00ff"), Map.entry("green", "008000"),
			Map.entry("lime", "00ff00"), Map.entry("olive", "808000"), Map.entry("yellow", "ffff00"),
			Map.entry("navy", "000080"), Map.entry("blue", "0000ff"), Map.entry("teal", "008080"),
			Map.entry("aqua", "00ffff"), Map.entry("orange", "ffa500"));

	private static final Map<String, Float> FONT_SIZES = Map.of("xx-small", 7f, "x-small", 7.5f, "small", 10f,
			"medium", MEDIUM_FONT_SIZE, "large", 13.5f, "x-large", 18f, "xx-large", 24f);

	private static final Map<String, String> GENERIC_FAMILIES = Map.of("serif", "Times", "sans-serif", "Helvetica",
			"monospace", "Courier");

	/**
	 * An RGB color (components 0..1) from "#rgb", "#rrggbb", "rgb(r, g, b)" (numbers 0..255 or
	 * percentages) or a basic color name; null if the value is none of these.
	 */
	public static float[] getColor(String value) {
		if (value == null) {
			return null;
		}
		String color = value.trim().toLowerCase(Locale.ROOT);
		if (COLORS.containsKey(color)) {
			color = "#" + COLORS.get(color);
		}
		try {
			if (color.startsWith("#")) {
				String hex = color.substring(1);
				if (hex.length() == 3) {
					hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2)
							+ hex.charAt(2);
				}
				if (hex.length() != 6) {
					return null;
				}
				int rgb = Integer.parseInt(hex, 16);
				return new float[] { ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f };
			}
			if (color.startsWith("rgb(") && color.endsWith(")")) {
				String[] parts = color.substring(4, color.length() - 1).split(",");
				if (parts.length != 3) {
					return null;
				}
				float[] result = new float[3];
				for (int i = 0; i < 3; i++) {
					String part = parts[i].trim();
					float component = part.endsWith("%") ? Float.parseFloat(part.substring(0, part.length() - 1)) / 100f
							: Float.parseFloat(part) / 255f;
					result[i] = Math.max(0f, Math.min(1f, component));
				}
				return result;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	/**
	 * The first font of a CSS font-family list the factory has (quotes removed; serif,
	 * sans-serif and monospace stand for Times, Helvetica and Courier); null if it has none.
	 */
	public static PDFont getFont(IFontFactory factory, PDFont current, String fontFamily) {
		if (fontFamily == null) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(fontFamily, ",");
		while (st.hasMoreTokens()) {
			String family = st.nextToken().trim();
			if ((family.startsWith("\"") && family.endsWith("\"") && family.length() > 1)
					|| (family.startsWith("'") && family.endsWith("'") && family.length() > 1)) {
				family = family.substring(1, family.length() - 1);
			}
			String generic = GENERIC_FAMILIES.get(family.toLowerCase(Locale.ROOT));
			if (generic != null) {
				family = generic;
			}
			PDFont font = PDLHtmlTools.getFont(factory, null, family);
			if (font != null) {
				return font;
			}
		}
		return null;
	}

	/**
	 * A CSS font-size relative to the current size: a length, a percentage or em value of the
	 * current size, a size keyword (medium is 12pt) or smaller/larger (a factor of 1.2). An
	 * unreadable value keeps the current size.
	 */
	public static float getFontSize(float current, String value) {
		if (value == null) {
			return current;
		}
		String size = value.trim().toLowerCase(Locale.ROOT);
		if (FONT_SIZES.containsKey(size)) {
			return FONT_SIZES.get(size);
		}
		if ("smaller".equals(size)) {
			return current / 1.2f;
		}
		if ("larger".equals(size)) {
			return current * 1.2f;
		}
		try {
			if (size.endsWith("%")) {
				return current * Float.parseFloat(size.substring(0, size.length() - 1)) / 100f;
			}
			if (size.endsWith("em")) {
				return current * Float.parseFloat(size.substring(0, size.length() - 2));
			}
			return parseLength(size);
		} catch (NumberFormatException e) {
			return current;
		}
	}

	/**
	 * A CSS length in points: pt, px (0.75pt), pc, in, cm, mm, em (of 12pt) or a plain number
	 * (points). 0 if unreadable.
	 */
	public static float getSize(String value) {
		if (value == null) {
			return 0f;
		}
		try {
			return parseLength(value.trim().toLowerCase(Locale.ROOT));
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * A margin: a percentage of the reference, a length or 0 (null, "auto" or unreadable).
	 */
	public static float parseMargin(double reference, String value) {
		if (value == null) {
			return 0f;
		}
		String margin = value.trim().toLowerCase(Locale.ROOT);
		if (margin.endsWith("%")) {
			try {
				return (float) (reference * Float.parseFloat(margin.substring(0, margin.length() - 1)) / 100d);
			} catch (NumberFormatException e) {
				return 0f;
			}
		}
		return getSize(margin);
	}

	private static float parseLength(String length) {
		if (length.endsWith("pt")) {
			return Float.parseFloat(length.substring(0, length.length() - 2).trim());
		}
		if (length.endsWith("px")) {
			return Float.parseFloat(length.substring(0, length.length() - 2).trim()) * PT_PER_PX;
		}
		if (length.endsWith("pc")) {
			return Float.parseFloat(length.substring(0, length.length() - 2).trim()) * 12f;
		}
		if (length.endsWith("in")) {
			return Float.parseFloat(length.substring(0, length.length() - 2).trim()) * 72f;
		}
		if (length.endsWith("cm")) {
			return Float.parseFloat(length.substring(0, length.length() - 2).trim()) * 72f / 2.54f;
		}
		if (length.endsWith("mm")) {
			return Float.parseFloat(length.substring(0, length.length() - 2).trim()) * 72f / 25.4f;
		}
		if (length.endsWith("em")) {
			return Float.parseFloat(length.substring(0, length.length() - 2).trim()) * MEDIUM_FONT_SIZE;
		}
		return Float.parseFloat(length);
	}

	private PDLCssTools() {
	}
}
