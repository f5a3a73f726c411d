package de.obvara.os.win.platformsdk.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;

/**
 * Java view of the SSPI buffer descriptor struct (SecBufferDesc).
 */
public class _SecBufferDesc extends NativeStaticStruct {

	public static final MetaClass META = new MetaClass(_SecBufferDesc.class);

	static {
		// Declaration order sets the byte offsets and must match the native struct.
		META.declare("ulVersion", NativeInt.META); // unsigned long //$NON-NLS-1$
		META.declare("cBuffers", NativeInt.META); // unsigned long //$NON-NLS-1$
		META.declare("pBuffers", _SecBuffer.META.Ref()); // PSecBuffer //$NON-NLS-1$
	}

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<_SecBufferDesc> clazz) {
			super(clazz);
		}

		@Override
		public _SecBufferDesc createNative(INativeHandle handle) {
			return new _SecBufferDesc(handle);
		}
	}

	public _SecBufferDesc() {
	}

	public _SecBufferDesc(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

}
