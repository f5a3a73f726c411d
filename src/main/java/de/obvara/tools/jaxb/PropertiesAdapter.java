/*
 * Converts a string map to a list of name/value entries that JAXB can bind, and back again.
 * `marshal` writes one entry per map entry, in the map's iteration order. `unmarshal` rebuilds the
 * map as a `LinkedHashMap`, so the document's order is kept. A null input gives null in both
 * directions.
 */
package de.obvara.tools.jaxb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB (javax) adapter for a string map written as a list of entries:
 * <code>&lt;properties&gt;&lt;property name="a" value="1"/&gt;...&lt;/properties&gt;</code>.
 */
public class PropertiesAdapter extends XmlAdapter<PropertiesAdapter.Properties, Map<String, String>> {

	/**
	 * The XML form of the map.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	static public class Properties {

		/**
		 * With field access, JAXB fills this list directly, and each entry is a `property`
		 * element.
		 */
		@XmlElement(name = "property")
		private List<Property> properties = new ArrayList<>();

		public List<Property> getProperties() {
			return properties;
		}
	}

	/**
	 * One entry of the map.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	static public class Property {

		@XmlAttribute
		private String name;

		@XmlAttribute
		private String value;

		public Property() {
			super();
		}

		public Property(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	public PropertiesAdapter() {
		super();
	}

	@Override
	public Properties marshal(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		Properties result = new Properties();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			result.properties.add(new Property(entry.getKey(), entry.getValue()));
		}
		return result;
	}

	@Override
	public Map<String, String> unmarshal(Properties properties) {
		if (properties == null) {
			return null;
		}
		Map<String, String> result = new LinkedHashMap<>();
		for (Property property : properties.properties) {
			// An entry without a `name` attribute is skipped. A missing `value` is kept as a null
			// value.
			if (property.name != null) {
				// For a repeated name, the last value wins at the first position: a=1, b=2, a=3
				// gives {a=3, b=2}.
				result.put(property.name, property.value);
			}
		}
		return result;
	}
}
