package de.obvara.tools.stream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Helpers for streams.
 */
public class StreamTools {

	/**
	 * Close <code>closeable</code> if not <code>null</code>, ignoring errors.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do when closing fails
		}
	}

	/**
	 * Copy everything from <code>is</code> to <code>os</code>; neither is
	 * closed.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		is.transferTo(os);
	}

	/**
	 * Copy everything from <code>is</code> to <code>os</code>, closing them
	 * afterwards as requested (also on error).
	 */
	public static void copyStream(InputStream is, boolean closeInput, OutputStream os,
			boolean closeOutput) throws IOException {
		try {
			copy(is, os);
			os.flush();
		} finally {
			if (closeInput) {
				close(is);
			}
			if (closeOutput) {
				close(os);
			}
		}
	}

	/**
	 * All bytes of <code>is</code>; the stream is closed.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		return toByteArray(is);
	}

	/**
	 * All of <code>is</code> decoded with <code>charset</code>; the stream is
	 * closed.
	 */
	public static String getString(InputStream is, Charset charset) throws IOException {
		return new String(toByteArray(is), charset);
	}

	/**
	 * All bytes of <code>is</code>; the stream is closed.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			copy(is, os);
			return os.toByteArray();
		} finally {
			close(is);
		}
	}

	/**
	 * All of <code>is</code> decoded with the charset named; the stream is
	 * closed.
	 */
	public static String toString(InputStream is, String charsetName) throws IOException {
		return getString(is, Charset.forName(charsetName));
	}

	private StreamTools() {
	}

}
