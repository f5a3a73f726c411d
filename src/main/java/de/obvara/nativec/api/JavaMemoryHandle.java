/*
 * Emulates native memory on a shared Block: a byte array that grows on demand plus a map of stored
 * objects for pointers. A root handle owns its block at base 0; offset() makes views that share
 * the same Block and add their base to every offset. Each byte or scalar access goes through at(),
 * which checks signs, grows the array to the end of the access and widens this handle's size, so
 * reading past the end yields zeros instead of failing. Scalars are packed little endian by read
 * and write.
 */
package de.obvara.nativec.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Native memory emulated on the Java heap: a growable byte array plus the references stored in
 * it (Java memory has no addresses, so pointers are kept beside the bytes).
 */
class JavaMemoryHandle implements INativeHandle {

	private static class Block {

		byte[] data;

		/**
		 * Keyed by absolute position, base plus offset, and kept apart from the bytes, so byte
		 * writes never clear a reference.
		 */
		final Map<Integer, Object> references = new HashMap<>();

		Block(int size) {
			data = new byte[size];
		}

		/**
		 * Only grows, copying the old bytes; the new bytes start as zero.
		 */
		void ensure(int size) {
			if (size > data.length) {
				byte[] grown = new byte[size];
				System.arraycopy(data, 0, grown, 0, data.length);
				data = grown;
			}
		}
	}

	private final Block block;

	private final int base;

	private int size;

	private final boolean view;

	JavaMemoryHandle(int size) {
		this.block = new Block(size);
		this.base = 0;
		this.size = size;
		this.view = false;
	}

	private JavaMemoryHandle(Block block, int base, int size) {
		this.block = block;
		this.base = base;
		this.size = size;
		this.view = true;
		block.ensure(base + size);
	}

	/**
	 * Gives the absolute index of an access; for example base 8, offset 4, length 4 ensures 16
	 * bytes, raises size to at least 8 and returns 12.
	 */
	private int at(int offset, int length) {
		if (offset < 0 || length < 0) {
			throw new IndexOutOfBoundsException("offset " + offset);
		}
		block.ensure(base + offset + length);
		if (offset + length > size) {
			size = offset + length;
		}
		return base + offset;
	}

	private long read(int offset, int length) {
		int p = at(offset, length);
		long value = 0;
		// Builds the value from the highest byte down, so the byte at p is least significant; the
		// mask stops a byte from sign-extending.
		for (int i = length - 1; i >= 0; i--) {
			value = (value << 8) | (block.data[p + i] & 0xFF);
		}
		return value;
	}

	private void write(int offset, int length, long value) {
		int p = at(offset, length);
		for (int i = 0; i < length; i++) {
			// Byte i receives bits 8*i to 8*i+7, the inverse of read.
			block.data[p + i] = (byte) (value >>> (8 * i));
		}
	}

	@Override
	public byte getByte(int offset) {
		return block.data[at(offset, 1)];
	}

	@Override
	public byte[] getByteArray(int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(block.data, at(offset, length), result, 0, length);
		return result;
	}

	@Override
	public double getDouble(int offset) {
		return Double.longBitsToDouble(read(offset, 8));
	}

	@Override
	public float getFloat(int offset) {
		return Float.intBitsToFloat((int) read(offset, 4));
	}

	@Override
	public int getInt(int offset) {
		// The cast restores a negative int's sign, since read never sign-extends.
		return (int) read(offset, 4);
	}

	@Override
	public long getLong(int offset) {
		return read(offset, 8);
	}

	@Override
	public Object getReference(int offset) {
		// Bypasses at(), so it neither checks the offset nor grows the block.
		return block.references.get(base + offset);
	}

	@Override
	public short getShort(int offset) {
		return (short) read(offset, 2);
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public INativeHandle offset(int offset, int size) {
		// The view shares this block and offsets add up: a view at 4, then a view of it at 2,
		// starts at base 6.
		return new JavaMemoryHandle(block, base + offset, size);
	}

	@Override
	public void setByte(int offset, byte value) {
		block.data[at(offset, 1)] = value;
	}

	@Override
	public void setByteArray(int offset, byte[] bytes, int bytesOffset, int length) {
		System.arraycopy(bytes, bytesOffset, block.data, at(offset, length), length);
	}

	@Override
	public void setDouble(int offset, double value) {
		write(offset, 8, Double.doubleToRawLongBits(value));
	}

	@Override
	public void setFloat(int offset, float value) {
		write(offset, 4, Float.floatToRawIntBits(value));
	}

	@Override
	public void setInt(int offset, int value) {
		write(offset, 4, value);
	}

	@Override
	public void setLong(int offset, long value) {
		write(offset, 8, value);
	}

	@Override
	public void setReference(int offset, Object value) {
		// Reserves pointer-size bytes so the slot counts toward size.
		at(offset, NativeInterface.POINTER_SIZE);
		// Both null and NULL clear the entry, so getReference returns null for either.
		if (value == null || value == NativeInterface.NULL) {
			block.references.remove(base + offset);
		} else {
			block.references.put(base + offset, value);
		}
	}

	@Override
	public void setShort(int offset, short value) {
		write(offset, 2, value);
	}

	@Override
	public void setSize(int size) {
		block.ensure(base + size);
		// Only a root handle may shrink the array, dropping bytes past size; a view never cuts the
		// block other handles share.
		if (!view && size < block.data.length) {
			byte[] shrunk = new byte[size];
			System.arraycopy(block.data, 0, shrunk, 0, size);
			block.data = shrunk;
		}
		this.size = size;
	}

	@Override
	public String toString() {
		return "java memory [" + base + ", " + size + "]";
	}
}
