/*
 * Wraps a 4-byte float in memory: reads and writes use offset 0 of the handle, and an object built
 * without a handle gets its memory on first access.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A C float.
 */
public class NativeFloat extends CommonNativeObject {

	/**
	 * The type.
	 */
	public static final INativeType META = new INativeType() {

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new NativeFloat(handle);
		}

		@Override
		public int getByteCount() {
			// The size also sets the default alignment min(8, 4) = 4, so after a 1-byte member at
			// offset 0 a float lands at offset 4.
			return 4;
		}
	};

	public NativeFloat() {
		super();
	}

	public NativeFloat(float value) {
		super();
		setValue(value);
	}

	public NativeFloat(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public float getValue() {
		return getNativeHandle().getFloat(0);
	}

	public float floatValue() {
		return getValue();
	}

	public void setValue(float value) {
		getNativeHandle().setFloat(0, value);
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
