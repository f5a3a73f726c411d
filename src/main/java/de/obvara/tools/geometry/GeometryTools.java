package de.obvara.tools.geometry;

import java.awt.geom.Point2D;

/**
 * Helpers for geometry values given as text.
 */
public class GeometryTools {

	/**
	 * The point written as two numbers, separated by a comma, a semicolon, "x" or blanks, for
	 * example "10,20", "10 20" or "10x20".
	 *
	 * @throws IllegalArgumentException if the text is no such pair
	 */
	static public Point2D parsePoint(String value) {
		if (value == null) {
			throw new IllegalArgumentException("no point given");
		}
		String[] parts = value.trim().split("\\s*[,;x]\\s*|\\s+");
		if (parts.length != 2) {
			throw new IllegalArgumentException("not a point: '" + value + "'");
		}
		try {
			return new Point2D.Float(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a point: '" + value + "'", e);
		}
	}

	private GeometryTools() {
	}
}
