package de.obvara.os.linux_gtk.fontconfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Fontconfig pattern: named properties (e.g. "outline" = true, "file" = a path), used to select
 * fonts and as the description of a listed font.
 */
public class Pattern {

	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void add(String name, boolean value) {
		properties.put(name, Boolean.valueOf(value));
	}

	public void add(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * Releases the pattern; it holds no native memory here.
	 */
	public void destroy() {
		properties.clear();
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * The property as text, null when it is not set.
	 */
	public String getString(String name) {
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * The pattern in Fontconfig's text form, e.g. ":outline=True".
	 */
	public String toFcString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			Object value = entry.getValue();
			String text = value instanceof Boolean ? (((Boolean) value) ? "True" : "False") : String.valueOf(value); //$NON-NLS-1$ //$NON-NLS-2$
			result.append(':').append(entry.getKey()).append('=').append(text.replace(":", "\\:")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.length() == 0 ? ":" : result.toString(); //$NON-NLS-1$
	}
}
