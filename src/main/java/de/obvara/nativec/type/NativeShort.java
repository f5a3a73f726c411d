/*
 * Wraps a 16-bit short in memory: values live at offset 0 of the handle, and an object built
 * without a handle gets its memory on first access.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A C short (16 bit).
 */
public class NativeShort extends CommonNativeObject {

	/**
	 * The type.
	 */
	public static final INativeType META = new INativeType() {

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new NativeShort(handle);
		}

		@Override
		public int getByteCount() {
			// The size sets the default alignment min(8, 2) = 2, so after a byte at offset 0 a
			// short starts at offset 2.
			return 2;
		}
	};

	public NativeShort() {
		super();
	}

	public NativeShort(short value) {
		super();
		setValue(value);
	}

	public NativeShort(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public short getValue() {
		return getNativeHandle().getShort(0);
	}

	public short shortValue() {
		return getValue();
	}

	public void setValue(short value) {
		getNativeHandle().setShort(0, value);
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
