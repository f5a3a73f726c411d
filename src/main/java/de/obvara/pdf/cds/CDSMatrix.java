package de.obvara.pdf.cds;

/**
 * A PDF transformation matrix [a b c d e f]. Operations are applied before the current matrix
 * (as "cm" operators in sequence do).
 */
public class CDSMatrix {

	private float a = 1;

	private float b = 0;

	private float c = 0;

	private float d = 1;

	private float e = 0;

	private float f = 0;

	public CDSMatrix() {
		super();
	}

	public CDSMatrix(float[] values) {
		a = values[0];
		b = values[1];
		c = values[2];
		d = values[3];
		e = values[4];
		f = values[5];
	}

	/**
	 * Apply [na nb nc nd ne nf] before this matrix.
	 */
	public void concatenate(float na, float nb, float nc, float nd, float ne, float nf) {
		float ra = na * a + nb * c;
		float rb = na * b + nb * d;
		float rc = nc * a + nd * c;
		float rd = nc * b + nd * d;
		float re = ne * a + nf * c + e;
		float rf = ne * b + nf * d + f;
		a = ra;
		b = rb;
		c = rc;
		d = rd;
		e = re;
		f = rf;
	}

	public float getA() {
		return a;
	}

	public float getB() {
		return b;
	}

	public float getC() {
		return c;
	}

	public float getD() {
		return d;
	}

	public float getE() {
		return e;
	}

	public float getF() {
		return f;
	}

	public float[] getValues() {
		return new float[] { a, b, c, d, e, f };
	}

	/**
	 * Scale by {sx, sy}.
	 */
	public void scale(float[] factors) {
		concatenate(factors[0], 0, 0, factors[1], 0, 0);
	}

	/**
	 * The points (x0, y0, x1, y1, ...) of vector transformed.
	 */
	public float[] transform(float[] vector) {
		float[] result = new float[vector.length];
		for (int i = 0; i + 1 < vector.length; i += 2) {
			result[i] = a * vector[i] + c * vector[i + 1] + e;
			result[i + 1] = b * vector[i] + d * vector[i + 1] + f;
		}
		return result;
	}

	public void translate(float x, float y) {
		concatenate(1, 0, 0, 1, x, y);
	}

	@Override
	public String toString() {
		return "[" + a + " " + b + " " + c + " " + d + " " + e + " " + f + "]";
	}
}
