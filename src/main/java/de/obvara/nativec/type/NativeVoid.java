/*
 * Views memory of no fixed type: META wraps a handle as a NativeVoid, whose size is the size of
 * that memory.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * Untyped memory (void), seen through a "void*".
 */
public class NativeVoid extends CommonNativeObject {

	public static final INativeType META = new INativeType() {

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new NativeVoid(handle);
		}

		@Override
		public int getAlignment() {
			return 1;
		}

		@Override
		public int getByteCount() {
			return 0;
		}
	};

	public NativeVoid(INativeHandle handle) {
		super(handle);
	}

	@Override
	public int getByteCount() {
		// Overrides the size taken from META, which is 0, so getBytes returns the whole memory the
		// handle covers.
		return getNativeHandle().getSize();
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}
}
