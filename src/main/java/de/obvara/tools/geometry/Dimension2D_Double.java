package de.obvara.tools.geometry;

import java.awt.geom.Dimension2D;

/**
 * A {@link Dimension2D} with double precision (java.awt has none). A new instance without
 * arguments is 0 by 0.
 */
public class Dimension2D_Double extends Dimension2D {

	private double width;

	private double height;

	public Dimension2D_Double() {
		super();
	}

	public Dimension2D_Double(double width, double height) {
		super();
		this.width = width;
		this.height = height;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
