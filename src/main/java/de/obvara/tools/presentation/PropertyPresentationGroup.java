package de.obvara.tools.presentation;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Named values of an object for display in a property table, each shown by an optional
 * {@link Format}, in the order added.
 */
public class PropertyPresentationGroup {

	/**
	 * One row: a label and a value, with the text it is shown as.
	 */
	public static class Property {

		private final String label;

		private final Object value;

		private final Format format;

		protected Property(String label, Object value, Format format) {
			this.label = label;
			this.value = value;
			this.format = format;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * The value as text: formatted when a format is given, empty for null.
		 */
		public String getText() {
			if (value == null) {
				return "";
			}
			if (format != null) {
				return format.format(value);
			}
			return String.valueOf(value);
		}

		public Object getValue() {
			return value;
		}
	}

	private final Object object;

	private final String label;

	private final List<Property> properties = new ArrayList<>();

	/**
	 * @param object the object the properties describe
	 * @param label the group's title
	 */
	public PropertyPresentationGroup(Object object, String label) {
		super();
		this.object = object;
		this.label = label;
	}

	public void addProperty(String label, Object value) {
		addProperty(label, value, null);
	}

	public void addProperty(String label, Object value, Format format) {
		properties.add(new Property(label, value, format));
	}

	public String getLabel() {
		return label;
	}

	public Object getObject() {
		return object;
	}

	public List<Property> getProperties() {
		return Collections.unmodifiableList(properties);
	}
}
