package de.obvara.os.win.platformsdk.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;

/**
 * Java view of the SSPI time stamp struct (SECURITY_INTEGER).
 */
public class _SecurityInteger extends NativeStaticStruct {

	public static final MetaClass META = new MetaClass(_SecurityInteger.class);

	static {
		// Declaration order sets the byte offsets and must match the native struct.
		META.declare("LowPart", NativeInt.META); // unsigned long //$NON-NLS-1$
		META.declare("HighPart", NativeInt.META); // long //$NON-NLS-1$
	}

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<_SecurityInteger> clazz) {
			super(clazz);
		}

		@Override
		public _SecurityInteger createNative(INativeHandle handle) {
			return new _SecurityInteger(handle);
		}
	}

	public _SecurityInteger() {
	}

	public _SecurityInteger(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

}
