package de.obvara.os.win.platformsdk.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.StructMember;

/**
 * Java view of the SSPI buffer struct (SecBuffer): cbBuffer counts the bytes at pvBuffer.
 */
public class _SecBuffer extends NativeStaticStruct {

	private static final StructMember CbBuffer;

	private static final StructMember PvBuffer;

	public static final MetaClass META = new MetaClass(_SecBuffer.class);

	static {
		// Declaration order sets the byte offsets and must match the native struct.
		CbBuffer = META.declare("cbBuffer", NativeInt.META); // unsigned long //$NON-NLS-1$
		META.declare("BufferType", NativeInt.META); // unsigned long //$NON-NLS-1$
		PvBuffer = META.declare("pvBuffer", NativeBuffer.META.Ref()); // void* //$NON-NLS-1$
	}

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<_SecBuffer> clazz) {
			super(clazz);
		}

		@Override
		public _SecBuffer createNative(INativeHandle handle) {
			return new _SecBuffer(handle);
		}
	}

	public _SecBuffer() {
	}

	public _SecBuffer(INativeHandle handle) {
		super(handle);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	/**
	 * The cbBuffer bytes at pvBuffer.
	 */
	public byte[] getBufferBytes() {
		NativeBuffer buffer = (NativeBuffer) PvBuffer.getValue(this);
		return buffer == null ? new byte[0] : buffer.getByteArray(0, CbBuffer.getInt(this, 0));
	}

	public void setBufferBytes(byte[] bytes) {
		PvBuffer.setValue(this, new NativeBuffer(bytes));
		setBufferCount(bytes.length);
	}

	public void setBufferCount(int count) {
		CbBuffer.setInt(this, 0, count);
	}

}
