package de.obvara.security.document.type.pdf.signature.legacy;

/**
 * One recorded point of a handwritten signature: its position and the pen force (0 where a
 * stroke begins).
 */
public class LegacySample {

	private final int x;

	private final int y;

	private final int f;

	public LegacySample(int x, int y, int f) {
		this.x = x;
		this.y = y;
		this.f = f;
	}

	public int getF() {
		return f;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + f + ")";
	}
}
