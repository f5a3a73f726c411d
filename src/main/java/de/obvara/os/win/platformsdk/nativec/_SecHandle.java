package de.obvara.os.win.platformsdk.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;

/**
 * Java view of the SSPI handle struct (SecHandle).
 */
public class _SecHandle extends NativeStaticStruct {

	public static final MetaClass META = new MetaClass(_SecHandle.class);

	static {
		// Declaration order sets the byte offsets and must match the native struct.
		META.declare("dwLower", NativeBuffer.META.Ref()); // ULONG_PTR //$NON-NLS-1$
		META.declare("dwUpper", NativeBuffer.META.Ref()); // ULONG_PTR //$NON-NLS-1$
	}

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<_SecHandle> clazz) {
			super(clazz);
		}

		@Override
		public _SecHandle createNative(INativeHandle handle) {
			return new _SecHandle(handle);
		}
	}

	public _SecHandle() {
	}

	public _SecHandle(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

}
