package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * A unit of length, with its size in PDF points (1/72 inch). POINT is the default.
 */
public class EnumDistanceUnit extends EnumItem {

	public static final EnumMeta<EnumDistanceUnit> META = getMeta(EnumDistanceUnit.class);

	public static final EnumDistanceUnit POINT = new EnumDistanceUnit("pt", 1.0);

	public static final EnumDistanceUnit MILLIMETER = new EnumDistanceUnit("mm", 72.0 / 25.4);

	public static final EnumDistanceUnit CENTIMETER = new EnumDistanceUnit("cm", 72.0 / 2.54);

	public static final EnumDistanceUnit INCH = new EnumDistanceUnit("in", 72.0);

	static {
		POINT.setDefault();
	}

	private final double points;

	protected EnumDistanceUnit(String id, double points) {
		super(id);
		this.points = points;
	}

	/**
	 * <code>value</code> in this unit, converted to points.
	 */
	public double toPoint(double value) {
		return value * points;
	}
}
