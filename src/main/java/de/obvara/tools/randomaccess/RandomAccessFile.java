/*
 * Passes each operation to a java.io.RandomAccessFile, opened read-only or read-write, and keeps
 * the mark itself as a file pointer position.
 */
package de.obvara.tools.randomaccess;

import java.io.File;
import java.io.IOException;

/**
 * An {@link IRandomAccess} on a file.
 */
public class RandomAccessFile implements IRandomAccess {

	private final java.io.RandomAccessFile file;

	/**
	 * Starts at 0, so reset without an earlier mark returns to the start of the file.
	 */
	private long mark;

	public RandomAccessFile(File file, boolean readOnly) throws IOException {
		// In mode "r", writes fail with an IOException; mode "rw" creates the file if it does not
		// exist.
		this.file = new java.io.RandomAccessFile(file, readOnly ? "r" : "rw");
	}

	public void close() throws IOException {
		file.close();
	}

	public long getLength() throws IOException {
		return file.length();
	}

	public long getOffset() throws IOException {
		return file.getFilePointer();
	}

	public void mark() throws IOException {
		mark = file.getFilePointer();
	}

	public int read() throws IOException {
		return file.read();
	}

	public int read(byte[] buffer, int start, int len) throws IOException {
		return file.read(buffer, start, len);
	}

	public void reset() throws IOException {
		file.seek(mark);
	}

	public void seek(long offset) throws IOException {
		file.seek(offset);
	}

	public void seekBy(long delta) throws IOException {
		file.seek(file.getFilePointer() + delta);
	}

	public void write(int b) throws IOException {
		file.write(b);
	}

	public void write(byte[] buffer, int start, int len) throws IOException {
		file.write(buffer, start, len);
	}

}
