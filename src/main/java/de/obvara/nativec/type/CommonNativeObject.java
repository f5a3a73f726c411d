package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

/**
 * Base of the native objects: memory (a handle) seen through a type.
 */
public abstract class CommonNativeObject implements INativeObject {

	private INativeHandle handle;

	protected CommonNativeObject() {
		super();
	}

	protected CommonNativeObject(INativeHandle handle) {
		this.handle = handle;
	}

	/**
	 * Give the object new zeroed memory of its size.
	 */
	protected void allocate() {
		handle = NativeInterface.get().allocate(getByteCount());
	}

	@Override
	public int getByteCount() {
		return getNativeType().getByteCount();
	}

	@Override
	public byte[] getByteArray(int offset, int length) {
		return getNativeHandle().getByteArray(offset, length);
	}

	@Override
	public byte[] getBytes() {
		return getByteArray(0, getByteCount());
	}

	@Override
	public INativeHandle getNativeHandle() {
		if (handle == null) {
			allocate();
		}
		return handle;
	}

	protected void setNativeHandle(INativeHandle handle) {
		this.handle = handle;
	}

	/**
	 * Copy <code>length</code> bytes of <code>bytes</code> to <code>offset</code>.
	 */
	public void setByteArray(int offset, byte[] bytes, int bytesOffset, int length) {
		getNativeHandle().setByteArray(offset, bytes, bytesOffset, length);
	}
}
