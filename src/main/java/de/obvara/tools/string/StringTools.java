package de.obvara.tools.string;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools for strings.
 */
public class StringTools {

	/** The line separator of the platform. */
	public static final String LS = System.lineSeparator();

	/**
	 * <code>s</code> with its first character in upper case.
	 */
	static public String capitalize(String s) {
		if (isEmpty(s)) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * The text up to the first line break (all of it if there is none); null gives null.
	 */
	static public String getFirstLine(String s) {
		if (s == null) {
			return null;
		}
		int pos = s.indexOf('\n');
		String line = pos < 0 ? s : s.substring(0, pos);
		if (line.endsWith("\r")) { //$NON-NLS-1$
			line = line.substring(0, line.length() - 1);
		}
		return line;
	}

	/**
	 * The first <code>length</code> characters of <code>s</code> (all of it if it is shorter).
	 */
	static public String getLeading(String s, int length) {
		if (s == null || s.length() <= length) {
			return s;
		}
		return s.substring(0, Math.max(0, length));
	}

	static public boolean isEmpty(char[] chars) {
		return chars == null || chars.length == 0;
	}

	/**
	 * True if <code>s</code> is null or has no characters.
	 */
	static public boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True if <code>s</code> (trimmed) starts with a digit, optionally after a sign, so that it
	 * can be read as number or number list ("12", "-3", "1-3,5").
	 */
	static public boolean isNumeric(String s) {
		if (s == null) {
			return false;
		}
		String text = s.trim();
		int pos = 0;
		if (text.length() > 1 && (text.charAt(0) == '-' || text.charAt(0) == '+')) {
			pos = 1;
		}
		return text.length() > pos && Character.isDigit(text.charAt(pos));
	}

	/**
	 * The elements separated by <code>separator</code>; null elements give "null".
	 */
	static public String join(Object[] elements, String separator) {
		if (elements == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < elements.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(elements[i]);
		}
		return sb.toString();
	}

	/**
	 * Splits a command line into its arguments. If <code>separator</code> occurs in the line, the
	 * arguments are the parts between separators. Otherwise arguments are separated by white
	 * space, and double quotes group white space into one argument.
	 */
	static public String[] parseCommandline(String commandline, char separator) {
		List<String> result = new ArrayList<>();
		if (commandline == null) {
			return new String[0];
		}
		if (commandline.indexOf(separator) >= 0) {
			int start = 0;
			int pos;
			while ((pos = commandline.indexOf(separator, start)) >= 0) {
				result.add(commandline.substring(start, pos));
				start = pos + 1;
			}
			if (start < commandline.length()) {
				result.add(commandline.substring(start));
			}
			return result.toArray(new String[result.size()]);
		}
		StringBuilder current = null;
		boolean quoted = false;
		for (int i = 0; i < commandline.length(); i++) {
			char c = commandline.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				if (current == null) {
					current = new StringBuilder();
				}
			} else if (Character.isWhitespace(c) && !quoted) {
				if (current != null) {
					result.add(current.toString());
					current = null;
				}
			} else {
				if (current == null) {
					current = new StringBuilder();
				}
				current.append(c);
			}
		}
		if (current != null) {
			result.add(current.toString());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * <code>path</code> and <code>name</code> joined by <code>separator</code>; an empty part is
	 * left out (no double separator).
	 */
	static public String pathAppend(String path, String separator, String name) {
		if (isEmpty(path)) {
			return name;
		}
		if (isEmpty(name)) {
			return path;
		}
		if (path.endsWith(separator)) {
			path = path.substring(0, path.length() - separator.length());
		}
		if (name.startsWith(separator)) {
			name = name.substring(separator.length());
		}
		return path + separator + name;
	}

	/**
	 * The string form of <code>value</code>, "" for null.
	 */
	static public String safeString(Object value) {
		return value == null ? "" : String.valueOf(value); //$NON-NLS-1$
	}

	/**
	 * <code>s</code> trimmed, or null if nothing is left.
	 */
	static public String trimToNull(String s) {
		if (s == null) {
			return null;
		}
		String result = s.trim();
		return result.length() == 0 ? null : result;
	}

	private StringTools() {
	}
}
