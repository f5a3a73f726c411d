package de.obvara.tools.geometry;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * A point or size given either absolutely (in the container's units) or in percent of a
 * container's width and height.
 */
public class PointSpec {

	static public PointSpec absolute(double x, double y) {
		return new PointSpec(x, y, false);
	}

	static public PointSpec percent(double x, double y) {
		return new PointSpec(x, y, true);
	}

	private final double x;

	private final double y;

	private final boolean percent;

	protected PointSpec(double x, double y, boolean percent) {
		super();
		this.x = x;
		this.y = y;
		this.percent = percent;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public boolean isPercent() {
		return percent;
	}

	/**
	 * The absolute point in <code>container</code>: a percent spec of 50, 100 in a 200 by 80
	 * container gives 100, 80.
	 */
	public Point2D resolve(Dimension2D container) {
		if (!percent) {
			return new Point2D.Double(x, y);
		}
		return new Point2D.Double(container.getWidth() * x / 100, container.getHeight() * y / 100);
	}

	@Override
	public String toString() {
		return percent ? x + "%," + y + "%" : x + "," + y;
	}
}
