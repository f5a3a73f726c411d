package de.obvara.tools.json;

/**
 * Helpers for JSON text.
 */
public class Json {

	/**
	 * <code>true</code> if the text looks like a JSON object or array: after trimming it starts
	 * with "{" and ends with "}", or starts with "[" and ends with "]". It is not validated.
	 */
	static public boolean isJson(String text) {
		if (text == null) {
			return false;
		}
		String trimmed = text.trim();
		if (trimmed.length() < 2) {
			return false;
		}
		char first = trimmed.charAt(0);
		char last = trimmed.charAt(trimmed.length() - 1);
		return (first == '{' && last == '}') || (first == '[' && last == ']');
	}

	private Json() {
		super();
	}
}
