package de.obvara.tools.string;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts text to values.
 */
public class Converter {

	/**
	 * Reads a map from text: a JSON object, or entries "key=value" separated by ';' (keys and
	 * values trimmed, an entry without '=' has the value "").
	 * 
	 * @throws IllegalArgumentException
	 *             if JSON text is invalid.
	 */
	@SuppressWarnings("unchecked")
	static public Map<String, Object> asMap(String text) {
		Map<String, Object> result = new LinkedHashMap<>();
		if (text == null) {
			return result;
		}
		String trimmed = text.trim();
		if (trimmed.startsWith("{")) { //$NON-NLS-1$
			try {
				return new ObjectMapper().readValue(trimmed, LinkedHashMap.class);
			} catch (Exception e) {
				throw new IllegalArgumentException("invalid map: " + text, e); //$NON-NLS-1$
			}
		}
		for (String entry : trimmed.split(";")) { //$NON-NLS-1$
			if (entry.trim().length() == 0) {
				continue;
			}
			int pos = entry.indexOf('=');
			if (pos < 0) {
				result.put(entry.trim(), ""); //$NON-NLS-1$
			} else {
				result.put(entry.substring(0, pos).trim(), entry.substring(pos + 1).trim());
			}
		}
		return result;
	}

	/**
	 * Reads a three state boolean: "true" and "false" (case ignored) give the value, null gives
	 * <code>defaultValue</code>, any other text (for example "" or "default") gives null
	 * (undecided).
	 */
	static public Boolean asThreeState(String text, Boolean defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		String trimmed = text.trim();
		if ("true".equalsIgnoreCase(trimmed)) { //$NON-NLS-1$
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(trimmed)) { //$NON-NLS-1$
			return Boolean.FALSE;
		}
		return null;
	}

	private Converter() {
	}
}
