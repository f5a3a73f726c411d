package de.obvara.tools.format;

/**
 * Simple message formatting.
 */
public class Format {

	/**
	 * <code>pattern</code> with each "{}" replaced by the next of <code>args</code> (in order);
	 * placeholders without an argument stay as they are.
	 */
	static public String simple(String pattern, Object... args) {
		if (pattern == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(pattern.length() + 32);
		int start = 0;
		int index = 0;
		int pos;
		while ((pos = pattern.indexOf("{}", start)) >= 0 && args != null && index < args.length) { //$NON-NLS-1$
			sb.append(pattern, start, pos).append(args[index++]);
			start = pos + 2;
		}
		sb.append(pattern, start, pattern.length());
		return sb.toString();
	}

	private Format() {
	}
}
