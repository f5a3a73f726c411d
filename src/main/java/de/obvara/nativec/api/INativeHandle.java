package de.obvara.nativec.api;

/**
 * A block of (emulated) native memory: little endian scalars, bytes and references at byte
 * offsets. Views on parts of a block share its content.
 */
public interface INativeHandle {

	byte getByte(int offset);

	byte[] getByteArray(int offset, int length);

	double getDouble(int offset);

	float getFloat(int offset);

	int getInt(int offset);

	long getLong(int offset);

	/**
	 * The object referenced (pointed to) at <code>offset</code>, null for a null pointer.
	 */
	Object getReference(int offset);

	short getShort(int offset);

	int getSize();

	/**
	 * A view of <code>size</code> bytes from <code>offset</code> on.
	 */
	INativeHandle offset(int offset, int size);

	void setByte(int offset, byte value);

	void setByteArray(int offset, byte[] bytes, int bytesOffset, int length);

	void setDouble(int offset, double value);

	void setFloat(int offset, float value);

	void setInt(int offset, int value);

	void setLong(int offset, long value);

	void setReference(int offset, Object value);

	void setShort(int offset, short value);

	/**
	 * Grow or shrink the block (a view only within its block).
	 */
	void setSize(int size);
}
