package de.obvara.nativec.api;

/**
 * A C "long" (its size depends on the platform), as argument or result of native calls.
 */
public class CLong extends Number {

	private static final long serialVersionUID = 1L;

	private final long value;

	public CLong(long value) {
		this.value = value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
