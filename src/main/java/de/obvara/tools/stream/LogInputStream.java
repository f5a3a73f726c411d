/*
 * Wraps a stream so that every byte the reader gets is also written to the log stream, in reading
 * order. Skip reads byte by byte, so skipped bytes reach the log too.
 */
package de.obvara.tools.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes the bytes of an input stream through and copies every byte read to
 * a log stream.
 */
public class LogInputStream extends FilterInputStream {

	private final OutputStream log;

	public LogInputStream(InputStream in, OutputStream log) {
		super(in);
		this.log = log;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			log.write(b);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = super.read(b, off, len);
		if (count > 0) {
			log.write(b, off, count);
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		// Example: skip(3) with 2 bytes left logs both bytes and returns 2.
		while (skipped < n && read() >= 0) {
			skipped++;
		}
		return skipped;
	}

}
