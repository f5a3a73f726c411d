/*
 * Strips every leading slash from a URL string, so "//a/b" gives "a/b"; null stays null.
 */
package de.obvara.tools.url;

/**
 * Helpers for URL strings.
 */
public class URLTools {

	/**
	 * <code>url</code> without leading "/".
	 */
	public static String withoutLeadingSeparator(String url) {
		if (url == null) {
			return null;
		}
		int index = 0;
		while (index < url.length() && url.charAt(index) == '/') {
			index++;
		}
		return url.substring(index);
	}

	private URLTools() {
	}

}
