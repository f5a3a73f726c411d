package de.obvara.os.win.platformsdk.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeShort;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeString;
import de.obvara.nativec.type.NativeStructType;

/**
 * Java view of the SSPI security package info struct (SecPkgInfo).
 */
public class _SecPkgInfo extends NativeStaticStruct {

	public static final MetaClass META = new MetaClass(_SecPkgInfo.class);

	static {
		// Declaration order sets the byte offsets and must match the native struct.
		META.declare("fCapabilities", NativeInt.META); // unsigned long //$NON-NLS-1$
		META.declare("wVersion", NativeShort.META); // unsigned short //$NON-NLS-1$
		META.declare("wRPCID", NativeShort.META); // unsigned short //$NON-NLS-1$
		META.declare("cbMaxToken", NativeInt.META); // unsigned long //$NON-NLS-1$
		META.declare("Name", NativeString.META.Ref()); // SEC_CHAR* //$NON-NLS-1$
		META.declare("Comment", NativeString.META.Ref()); // SEC_CHAR* //$NON-NLS-1$
	}

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<_SecPkgInfo> clazz) {
			super(clazz);
		}

		@Override
		public _SecPkgInfo createNative(INativeHandle handle) {
			return new _SecPkgInfo(handle);
		}
	}

	public _SecPkgInfo() {
	}

	public _SecPkgInfo(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

}
