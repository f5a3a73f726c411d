package de.obvara.layout;

/**
 * What a layouter or aligner does when the content reaches the border of its bounding box: FIX keeps
 * the box (the content overflows), GROW enlarges the box to the content.
 */
public class CBorderPolicy {

	public static final int FIX = 0;

	public static final int GROW = 1;

	private CBorderPolicy() {
	}
}
