/*
 * Wraps one byte of memory as a typed value: META views any handle as a NativeByte, and reads and
 * writes go to offset 0 of the handle.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A C char used as byte.
 */
public class NativeByte extends CommonNativeObject {

	/**
	 * The type.
	 */
	public static final INativeType META = new INativeType() {

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new NativeByte(handle);
		}

		@Override
		public int getByteCount() {
			// One byte also gives the default alignment max(1, min(8, 1)) = 1, so this member
			// needs no padding in a structure.
			return 1;
		}
	};

	public NativeByte() {
		super();
	}

	public NativeByte(byte value) {
		super();
		// setValue reaches getNativeHandle, which allocates the 1-byte memory before the write.
		setValue(value);
	}

	public NativeByte(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public byte getValue() {
		return getNativeHandle().getByte(0);
	}

	public byte byteValue() {
		return getValue();
	}

	public void setValue(byte value) {
		getNativeHandle().setByte(0, value);
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
