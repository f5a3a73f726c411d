/*
 * Wraps a 32-bit int in memory: values live at offset 0 of the handle, and the handle-less
 * constructors get their memory on first access.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A C int (32 bit).
 */
public class NativeInt extends CommonNativeObject {

	/**
	 * The type.
	 */
	public static final INativeType META = new INativeType() {

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new NativeInt(handle);
		}

		@Override
		public int getByteCount() {
			// The size also sets the default alignment max(1, min(8, 4)) = 4, so in a structure a
			// byte at offset 0 is followed by an int at offset 4.
			return 4;
		}
	};

	public NativeInt() {
		super();
	}

	public NativeInt(int value) {
		super();
		setValue(value);
	}

	public NativeInt(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public int getValue() {
		return getNativeHandle().getInt(0);
	}

	public int intValue() {
		return getValue();
	}

	public void setValue(int value) {
		getNativeHandle().setInt(0, value);
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
