package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A typed view of native memory.
 */
public interface INativeObject {

	int getByteCount();

	/**
	 * A copy of <code>length</code> bytes from <code>offset</code> on.
	 */
	byte[] getByteArray(int offset, int length);

	/**
	 * A copy of all bytes of the object.
	 */
	byte[] getBytes();

	INativeHandle getNativeHandle();

	INativeType getNativeType();
}
