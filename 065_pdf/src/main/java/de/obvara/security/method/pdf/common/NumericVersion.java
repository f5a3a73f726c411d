/*
 * Parses a version string by dropping any leading non-digits and splitting the rest on dots, then
 * exposes each component by index as an int.
 */
package de.obvara.security.method.pdf.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumericVersion {

	private static final Pattern PATTERN = Pattern
			.compile("\\D*(.*)"); //$NON-NLS-1$

	private String value;

	private String[] components;

	public NumericVersion(String value) {
		this.value = value;
		Matcher matcher = PATTERN.matcher(value);
		if (matcher.matches()) {
			String match = matcher.group(1);
			components = match.split("\\."); //$NON-NLS-1$
		} else {
			components = new String[0];
		}
	}

	/**
	 * Indexes past the end read as 0, so "v1.2" gives major 1, minor 2 and micro 0. A component
	 * that is not an integer makes parseInt throw.
	 */
	public int get(int index) {
		if (index < components.length) {
			return Integer.parseInt(components[index]);
		}
		return 0;
	}

	public int getMajor() {
		return get(0);
	}

	public int getMicro() {
		return get(2);
	}

	public int getMinor() {
		return get(1);
	}

	@Override
	public String toString() {
		return value;
	}
}
