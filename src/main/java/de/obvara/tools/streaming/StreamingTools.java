package de.obvara.tools.streaming;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Stream;

/**
 * Helpers for {@link Stream}s.
 */
public class StreamingTools {

	/**
	 * A stream over a copy of <code>collection</code>, so the collection may
	 * change while the stream runs.
	 */
	public static <T> Stream<T> copyStream(Collection<T> collection) {
		return new ArrayList<>(collection).stream();
	}

	private StreamingTools() {
	}

}
