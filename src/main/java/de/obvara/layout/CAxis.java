/*
 * Integer ids of the two layout axes; HORIZONTAL and VERTICAL alias X and Y.
 */
package de.obvara.layout;

/**
 * The layout axes.
 */
public class CAxis {

	public static final int X = 0;

	public static final int HORIZONTAL = X;

	public static final int Y = 1;

	public static final int VERTICAL = Y;

	private CAxis() {
	}
}
