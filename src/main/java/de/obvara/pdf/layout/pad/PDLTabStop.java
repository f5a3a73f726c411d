package de.obvara.pdf.layout.pad;

import de.obvara.layout.CAlignment;

/**
 * A tab stop: a position (relative to the line start) and how text aligns to it (left, center or
 * right).
 */
public class PDLTabStop {

	private final int alignment;

	private final float position;

	/**
	 * A left aligned stop.
	 */
	public PDLTabStop(float position) {
		this(position, CAlignment.LEFT);
	}

	/**
	 * @param alignment
	 *            CAlignment.LEFT, CENTER or RIGHT
	 */
	public PDLTabStop(float position, int alignment) {
		this.position = position;
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	public float getPosition() {
		return position;
	}

	public boolean isCenterAligned() {
		return alignment == CAlignment.CENTER;
	}

	public boolean isLeftAligned() {
		return alignment != CAlignment.CENTER && alignment != CAlignment.RIGHT;
	}

	public boolean isRightAligned() {
		return alignment == CAlignment.RIGHT;
	}
}
