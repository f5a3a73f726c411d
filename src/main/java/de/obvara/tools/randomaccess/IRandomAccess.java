package de.obvara.tools.randomaccess;

import java.io.Closeable;
import java.io.IOException;

/**
 * Random read and write access to a sequence of bytes, with a file pointer
 * (the offset) and one mark.
 */
public interface IRandomAccess extends Closeable {

	/**
	 * The current position of the file pointer.
	 */
	public long getOffset() throws IOException;

	/**
	 * The number of bytes.
	 */
	public long getLength() throws IOException;

	/**
	 * Remember the current offset, to return to it with {@link #reset()}.
	 */
	public void mark() throws IOException;

	/**
	 * Read the byte at the offset and move on, -1 at the end.
	 */
	public int read() throws IOException;

	/**
	 * Read up to <code>len</code> bytes, -1 at the end.
	 */
	public int read(byte[] buffer, int start, int len) throws IOException;

	/**
	 * Go back to the offset remembered by {@link #mark()} (or 0 if none).
	 */
	public void reset() throws IOException;

	/**
	 * Move the offset to <code>offset</code>.
	 */
	public void seek(long offset) throws IOException;

	/**
	 * Move the offset by <code>delta</code> bytes.
	 */
	public void seekBy(long delta) throws IOException;

	/**
	 * Write one byte at the offset and move on.
	 */
	public void write(int b) throws IOException;

	/**
	 * Write <code>len</code> bytes at the offset and move on.
	 */
	public void write(byte[] buffer, int start, int len) throws IOException;

}
