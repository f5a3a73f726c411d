/*
 * Serves bytes from the added streams in order, with current indexing the stream being read. A
 * stream is left behind once it reports its end. Close closes every input and moves current past
 * the end, so later reads return -1.
 */
package de.obvara.tools.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads its input streams one after the other.
 */
public class ConcatInputStream extends InputStream {

	private final List<InputStream> inputs = new ArrayList<>();

	private int current = 0;

	public ConcatInputStream() {
	}

	public void addInput(InputStream input) {
		inputs.add(input);
	}

	@Override
	public int available() throws IOException {
		// Reports only the current stream's count, which can be 0 at its end even though later
		// streams still have bytes.
		return current < inputs.size() ? inputs.get(current).available() : 0;
	}

	/**
	 * Closes all inputs.
	 */
	@Override
	public void close() throws IOException {
		IOException error = null;
		for (InputStream input : inputs) {
			try {
				input.close();
			} catch (IOException e) {
				// Only the last failure is thrown, and only after every input has been tried.
				error = e;
			}
		}
		current = inputs.size();
		if (error != null) {
			throw error;
		}
	}

	@Override
	public int read() throws IOException {
		while (current < inputs.size()) {
			int b = inputs.get(current).read();
			if (b >= 0) {
				return b;
			}
			current++;
		}
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A zero length returns 0 without touching any input, even after the end.
		if (len == 0) {
			return 0;
		}
		while (current < inputs.size()) {
			int count = inputs.get(current).read(b, off, len);
			if (count > 0) {
				return count;
			}
			// Only -1 moves on to the next stream; a count of 0 keeps the same stream and reads it
			// again.
			if (count < 0) {
				current++;
			}
		}
		return -1;
	}

}
