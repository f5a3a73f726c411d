package de.obvara.tools.file;

/**
 * Helpers for path strings with "/" (or "\") as separator.
 */
public class PathTools {

	public static final String SEPARATOR = "/";

	private static final String SEPARATORS = "/\\";

	private static int lastSeparator(String path, String separators) {
		int result = -1;
		for (int i = 0; i < separators.length(); i++) {
			result = Math.max(result, path.lastIndexOf(separators.charAt(i)));
		}
		return result;
	}

	/**
	 * The name without its last extension: "a/b.tar.gz" gives "b.tar". A
	 * leading dot does not start an extension (".profile").
	 */
	public static String getBaseName(String path) {
		String name = getName(path);
		int dot = name.lastIndexOf('.');
		if (dot <= 0) {
			return name;
		}
		return name.substring(0, dot);
	}

	/**
	 * The last extension of the name, without the dot; "" if there is none.
	 */
	public static String getExtension(String path) {
		return getExtension(path, null, "");
	}

	/**
	 * The last extension of the name, without the dot.
	 * 
	 * @param separators
	 *            the path separator characters; <code>null</code> for "/" and
	 *            "\"
	 * @param defaultValue
	 *            the result if there is no extension
	 */
	public static String getExtension(String path, String separators, String defaultValue) {
		if (path == null) {
			return defaultValue;
		}
		String name = path.substring(lastSeparator(path, separators == null ? SEPARATORS
				: separators) + 1);
		int dot = name.lastIndexOf('.');
		if (dot <= 0 || dot == name.length() - 1) {
			return defaultValue;
		}
		return name.substring(dot + 1);
	}

	/**
	 * The last segment of the path: "a/b/c.txt" gives "c.txt".
	 */
	public static String getName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(lastSeparator(path, SEPARATORS) + 1);
	}

	/**
	 * <code>parent</code> and <code>child</code> joined with exactly one "/"
	 * between them; a <code>null</code> or empty part gives the other one.
	 */
	public static String join(String parent, String child) {
		if (parent == null || parent.isEmpty()) {
			return child;
		}
		if (child == null || child.isEmpty()) {
			return parent;
		}
		boolean parentEnds = parent.endsWith(SEPARATOR);
		boolean childStarts = child.startsWith(SEPARATOR);
		if (parentEnds && childStarts) {
			return parent + child.substring(1);
		}
		if (parentEnds || childStarts) {
			return parent + child;
		}
		return parent + SEPARATOR + child;
	}

	/**
	 * <code>path</code> ending with "/".
	 */
	public static String withTrailingSeparator(String path) {
		if (path == null || path.isEmpty()) {
			return SEPARATOR;
		}
		return path.endsWith(SEPARATOR) ? path : path + SEPARATOR;
	}

	private PathTools() {
	}

}
