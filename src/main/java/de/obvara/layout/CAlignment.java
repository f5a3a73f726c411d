package de.obvara.layout;

/**
 * Alignments of a component within a box. LEFT, CENTER, RIGHT and JUSTIFY apply to the horizontal
 * axis, TOP, CENTER and BOTTOM to the vertical one. The y axis points up, so TOP is the box's max y.
 */
public class CAlignment {

	public static final int LEFT = 0;

	public static final int CENTER = 1;

	public static final int RIGHT = 2;

	public static final int JUSTIFY = 3;

	public static final int TOP = 4;

	public static final int BOTTOM = 5;

	private CAlignment() {
	}
}
