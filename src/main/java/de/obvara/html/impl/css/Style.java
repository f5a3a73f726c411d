package de.obvara.html.impl.css;

import de.obvara.html.IStyle;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CSS declarations by (lower case) property name.
 */
public class Style implements IStyle {

	private final Map<String, String> properties = new LinkedHashMap<>();

	public Style() {
		super();
	}

	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	public String getPropertyValue(String name) {
		return properties.get(name.toLowerCase(Locale.ROOT));
	}

	public List<String> getPropertyValues(String name) {
		String value = getPropertyValue(name);
		if (value == null || value.isEmpty()) {
			return Collections.emptyList();
		}
		return Arrays.asList(value.split("\\s+"));
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	/**
	 * Sets all properties of other, replacing values set here.
	 */
	public void putAll(Style other) {
		properties.putAll(other.properties);
	}

	public void setProperty(String name, String value) {
		properties.put(name.toLowerCase(Locale.ROOT), value);
	}
}
