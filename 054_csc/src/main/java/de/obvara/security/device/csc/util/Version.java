package de.obvara.security.device.csc.util;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A version, consisting of a list of "parts", separated by a ".".
 * <p/>
 * Every part is delimited as a group of digits. The first three parts are supported as
 * {@link #major()}, {@link #minor()} and {@link #patch()}.
 * <p/>
 * Parsing stops at the first part that is not a number.
 */
public class Version implements Comparable<Version> {

	private static final Pattern DELIMITER_PATTERN = Pattern.compile("\\."); //$NON-NLS-1$

	private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+"); //$NON-NLS-1$

	/**
	 * Create a new version from the given {@code parts}.
	 * <p/>
	 * The string representation will be created by joining the parts with a period.
	 */
	public static Version of(int... parts) {
		String stringValue = IntStream.of(parts).mapToObj(Integer::toString).collect(Collectors.joining(".")); //$NON-NLS-1$
		// The array is cloned so later changes to the caller's array cannot alter this version.
		return new Version(parts.clone(), stringValue);
	}

	/**
	 * Create a new version by parsing the given {@code input}.
	 * <p/>
	 * The string representation will be the given {@code input}.
	 */
	public static Version parse(String input) {
		// Only the leading numeric parts are kept, so "1.2.beta.4" yields [1, 2]; "" or "v1.2"
		// yields no parts, which reads as 0.0.0. A digit group beyond the int range makes
		// parseNumber throw NumberFormatException.
		int[] parts = DELIMITER_PATTERN
				.splitAsStream(input)
				.takeWhile(Version::isNumber)
				.mapToInt(Version::parseNumber)
				.toArray();
		// The input is kept verbatim, so equal versions such as "1.2" and "1.2.0" still print
		// differently.
		return new Version(parts, input);
	}

	private static final boolean isNumber(String input) {
		return NUMBER_PATTERN.matcher(input).matches();
	}

	private static final int parseNumber(String input) {
		return Integer.parseInt(input);
	}

	private int[] parts;

	private String stringValue;

	private Version(int[] parts, String stringValue) {
		this.parts = parts;
		this.stringValue = stringValue;
	}

	/**
	 * @return the major version number, or {@code 0} if not present.
	 */
	public int major() {
		return part(0);
	}

	/**
	 * @return the minor version number, or {@code 0} if not present.
	 */
	public int minor() {
		return part(1);
	}

	/**
	 * @return the patch version number, or {@code 0} if not present.
	 */
	public int patch() {
		return part(2);
	}

	private int part(int index) {
		return index < parts.length ? parts[index] : 0;
	}

	public String stringValue() {
		return stringValue;
	}

	@Override
	public int hashCode() {
		// trailing zero parts do not affect equality, so they must not affect the hash
		int length = parts.length;
		while (length > 0 && parts[length - 1] == 0) {
			length--;
		}
		return Arrays.hashCode(Arrays.copyOf(parts, length));
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		// Comparing exact classes means an instance of a subclass never equals an instance of this
		// class.
		if (other == null || other.getClass() != this.getClass()) {
			return false;
		}
		return compareTo(((Version) other)) == 0;
	}

	@Override
	public int compareTo(Version other) {
		// Missing parts count as 0, so 1.2 and 1.2.0 compare equal, while 1.10 is greater than 1.9
		// because parts compare as numbers.
		int n = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < n; ++i) {
			int p1 = i < parts.length ? parts[i] : 0;
			int p2 = i < other.parts.length ? other.parts[i] : 0;
			if (p1 != p2) {
				return Integer.compare(p1, p2);
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return stringValue;
	}

}
