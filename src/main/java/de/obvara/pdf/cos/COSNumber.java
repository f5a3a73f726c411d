/*
 * Base for integers and reals. doubleValue defaults to the float value, so a subclass storing more
 * precision must override it.
 */
package de.obvara.pdf.cos;

/**
 * A PDF number (integer or real).
 */
abstract public class COSNumber extends COSPrimitiveObject {

	@Override
	public COSNumber asNumber() {
		return this;
	}

	abstract public float floatValue();

	abstract public int intValue();

	abstract public long longValue();

	@Override
	public boolean isNumber() {
		return true;
	}

	public double doubleValue() {
		return floatValue();
	}
}
