package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

/**
 * A block of bytes of its own size (a buffer passed to native code).
 */
public class NativeBuffer extends CommonNativeObject {

	public static final INativeType META = new INativeType() {

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new NativeBuffer(handle);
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

	/**
	 * A buffer holding a copy of <code>bytes</code>.
	 */
	public NativeBuffer(byte[] bytes) {
		super(NativeInterface.get().allocate(bytes.length));
		setByteArray(0, bytes, 0, bytes.length);
	}

	public NativeBuffer(INativeHandle handle) {
		super(handle);
	}

	/**
	 * A zeroed buffer of <code>size</code> bytes.
	 */
	public NativeBuffer(int size) {
		super(NativeInterface.get().allocate(size));
	}

	@Override
	public int getByteCount() {
		return getNativeHandle().getSize();
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}
}
