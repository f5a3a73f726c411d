/*
 * Exposes a byte range of another locator as a read-only locator. Its input stream skips the first
 * start bytes of the delegate and then stops after end minus start bytes. Name, path and existence
 * come from the delegate. Random access and length are built by reading the window into memory.
 * Start and end can be changed at any time and apply to streams opened afterwards.
 */
package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessByteArray;
import de.obvara.tools.stream.StreamTools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read view on the bytes from start (inclusive) to end (exclusive) of
 * another locator; end -1 means up to the end.
 */
public class LocatorViewport extends CommonLocator {

	private final ILocator delegate;

	private long start = 0;

	/**
	 * Any negative value means no upper limit, because getInputStream only tests end < 0.
	 */
	private long end = -1;

	public LocatorViewport(ILocator delegate) {
		this.delegate = delegate;
	}

	public boolean exists() {
		return delegate.exists();
	}

	public ILocator getDelegate() {
		return delegate;
	}

	public long getEnd() {
		return end;
	}

	public InputStream getInputStream() throws IOException {
		InputStream is = delegate.getInputStream();
		long skip = start;
		while (skip > 0) {
			// skip may return 0 before the data ends, so a single byte is read instead; end of
			// data stops the loop, leaving an empty stream when start lies beyond the data.
			long skipped = is.skip(skip);
			if (skipped <= 0) {
				if (is.read() < 0) {
					break;
				}
				skipped = 1;
			}
			skip -= skipped;
		}
		if (end < 0) {
			return is;
		}
		return new FilterInputStream(is) {
			// For example, start 10 and end 25 give 15 bytes; an end at or below start gives 0, so
			// the stream is empty at once.
			private long left = Math.max(0, end - start);

			@Override
			public int read() throws IOException {
				if (left <= 0) {
					return -1;
				}
				int b = super.read();
				if (b >= 0) {
					left--;
				}
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (left <= 0) {
					return -1;
				}
				// The request is capped at the bytes left; the cast cannot overflow because the
				// minimum is never above len.
				int count = super.read(b, off, (int) Math.min(len, left));
				if (count > 0) {
					left -= count;
				}
				return count;
			}
		};
	}

	public String getName() {
		return delegate.getName();
	}

	public OutputStream getOutputStream() throws IOException {
		// Writing is always refused, whatever the delegate allows.
		throw new IOException("viewport on '" + delegate.getPath() + "' is read only");
	}

	@Override
	public String getPath() {
		return delegate.getPath();
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		return new RandomAccessByteArray(StreamTools.toByteArray(getInputStream()), true);
	}

	public long getStart() {
		return start;
	}

	@Override
	public boolean isReadOnly() {
		// Always true, regardless of setReadOnly, to match the refused output stream.
		return true;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setStart(long start) {
		this.start = start;
	}

}
