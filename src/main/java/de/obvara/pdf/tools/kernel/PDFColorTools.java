package de.obvara.pdf.tools.kernel;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Color notation tools.
 */
public class PDFColorTools {

	/**
	 * Parse a color: "#rrggbb", "r g b" or "r,g,b" as 0..1 values (or 0..255 if any is above 1),
	 * a single gray value, or a name of {@link Color} ("red"). Null or empty gives null.
	 * 
	 * @throws IllegalArgumentException
	 *             for text that is no color.
	 */
	static public Color parse(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String s = text.trim();
		if (s.startsWith("#")) {
			return new Color(Integer.parseInt(s.substring(1), 16));
		}
		String[] parts = s.split("[\\s,;]+");
		if (Character.isDigit(parts[0].charAt(0)) || parts[0].startsWith(".")) {
			float[] values = new float[parts.length];
			boolean bytes = false;
			for (int i = 0; i < parts.length; i++) {
				values[i] = Float.parseFloat(parts[i]);
				bytes |= values[i] > 1;
			}
			for (int i = 0; i < values.length; i++) {
				values[i] = bytes ? values[i] / 255f : values[i];
			}
			if (values.length == 1) {
				return new Color(values[0], values[0], values[0]);
			}
			if (values.length == 3) {
				return new Color(values[0], values[1], values[2]);
			}
			throw new IllegalArgumentException("not a color: " + text);
		}
		for (Field field : Color.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == Color.class
					&& field.getName().equalsIgnoreCase(s)) {
				try {
					return (Color) field.get(null);
				} catch (IllegalAccessException e) {
					break;
				}
			}
		}
		throw new IllegalArgumentException("not a color: " + text);
	}

	private PDFColorTools() {
	}
}
