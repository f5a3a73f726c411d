package de.obvara.stage.pdfalive.util;

import java.util.Arrays;
import java.util.Collection;

public class IndexCollectionFormatter {

	/**
	 * Format a collection of integers by listing their ranges. If a range can
	 * be condensed, i.e. it can be made up by just listing the range's bounds
	 * without losing information, it will be. Duplicates and order don't
	 * matter. Elements are always listed in ascending order.
	 */
	public static String format(Collection<Integer> indexCollection, int offset) {
		// An empty collection yields an empty string; null elements fail in sort or unboxing.
		Integer[] indexes = indexCollection.toArray(new Integer[indexCollection.size()]);
		Arrays.sort(indexes);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < indexes.length;) {
			if (i > 0) {
				builder.append(", ");
			}
			int first = indexes[i];
			int last;
			// Extends the run while the next value equals the last (a duplicate) or follows it
			// directly.
			do
				last = indexes[i++];
			while (i < indexes.length && indexes[i] <= last + 1);
			// For example, {3, 1, 2, 2, 7} with offset 1 gives "2-4, 8".
			builder.append(first + offset);
			if (last > first) {
				builder.append('-').append(last + offset);
			}
		}
		return builder.toString();
	}

}
