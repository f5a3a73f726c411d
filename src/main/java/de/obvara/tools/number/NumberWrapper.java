package de.obvara.tools.number;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A list of whole numbers given as single numbers and ranges, for example "1-3,5" (1, 2, 3, 5).
 */
public class NumberWrapper implements Iterable<Number> {

	/**
	 * One part: the numbers <code>from</code> to <code>to</code>.
	 */
	protected static class Part {

		protected final long from;

		protected final long to;

		protected Part(long from, long to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public String toString() {
			return from == to ? String.valueOf(from) : from + "-" + to; //$NON-NLS-1$
		}
	}

	private final List<Part> parts;

	protected NumberWrapper(List<Part> parts) {
		super();
		this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
	}

	protected List<Part> getParts() {
		return parts;
	}

	/**
	 * A new wrapper with <code>delta</code> added to every number.
	 */
	public NumberWrapper increment(int delta) {
		List<Part> result = new ArrayList<>();
		for (Part part : parts) {
			result.add(new Part(part.from + delta, part.to + delta));
		}
		return new NumberWrapper(result);
	}

	/**
	 * All numbers in order (ranges expanded, a descending range counts down).
	 */
	@Override
	public Iterator<Number> iterator() {
		List<Number> numbers = new ArrayList<>();
		for (Part part : parts) {
			long step = part.from <= part.to ? 1 : -1;
			for (long n = part.from;; n += step) {
				numbers.add(n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (Number) (int) n : (Number) n);
				if (n == part.to) {
					break;
				}
			}
		}
		return numbers.iterator();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Part part : parts) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
