/*
 * Reads and writes an in-memory byte array through a pointer and one mark. The array may be longer
 * than the data, and writes past its capacity grow it. Closing only blocks reads and writes;
 * seeking, the mark and getBytes still work.
 */
package de.obvara.tools.randomaccess;

import java.io.IOException;
import java.util.Arrays;

/**
 * An {@link IRandomAccess} on a byte array in memory. Writing past the end
 * grows the data.
 */
public class RandomAccessByteArray implements IRandomAccess {

	private byte[] data;

	/**
	 * The number of valid bytes, at most data.length; bytes after it are spare capacity.
	 */
	private int length;

	private int offset;

	private int mark;

	private final boolean readOnly;

	private boolean closed;

	public RandomAccessByteArray(byte[] data, boolean readOnly) {
		// The given array is used directly, not copied, so later changes to it show through until
		// a write grows it.
		this.data = data == null ? new byte[0] : data;
		this.length = this.data.length;
		this.readOnly = readOnly;
	}

	protected void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("random access closed");
		}
	}

	public void close() throws IOException {
		closed = true;
	}

	/**
	 * A copy of the current bytes.
	 */
	public byte[] getBytes() {
		return Arrays.copyOf(data, length);
	}

	public long getLength() throws IOException {
		return length;
	}

	public long getOffset() throws IOException {
		return offset;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void mark() throws IOException {
		mark = offset;
	}

	public int read() throws IOException {
		checkOpen();
		if (offset >= length) {
			return -1;
		}
		return data[offset++] & 0xff;
	}

	public int read(byte[] buffer, int start, int len) throws IOException {
		checkOpen();
		if (len == 0) {
			return 0;
		}
		if (offset >= length) {
			return -1;
		}
		// A read near the end is short: with length 10, offset 8 and len 5, it copies 2 bytes and
		// returns 2.
		int count = Math.min(len, length - offset);
		System.arraycopy(data, offset, buffer, start, count);
		offset += count;
		return count;
	}

	public void reset() throws IOException {
		offset = mark;
	}

	public void seek(long newOffset) throws IOException {
		if (newOffset < 0 || newOffset > Integer.MAX_VALUE) {
			throw new IOException("invalid offset " + newOffset);
		}
		offset = (int) newOffset;
	}

	public void seekBy(long delta) throws IOException {
		seek(offset + delta);
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] buffer, int start, int len) throws IOException {
		checkOpen();
		if (readOnly) {
			throw new IOException("random access is read only");
		}
		int end = offset + len;
		if (end > data.length) {
			// Growth at least doubles the capacity: writing 3 bytes at offset 9 into a 10-byte
			// array makes it 20 long.
			data = Arrays.copyOf(data, Math.max(end, data.length * 2));
		}
		System.arraycopy(buffer, start, data, offset, len);
		offset = end;
		if (end > length) {
			length = end;
		}
	}

}
