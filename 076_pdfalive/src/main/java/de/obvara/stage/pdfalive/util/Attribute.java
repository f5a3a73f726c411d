package de.obvara.stage.pdfalive.util;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A typed key for values stored on an IAttributeSupport. Equality is not overridden, so two
 * instances with the same name are distinct keys.
 */
public class Attribute<T> {

	private String name;

	private Class<T> type;

	private T defaultValue;

	public Attribute(String name, Class<T> type) {
		this(name, type, null);
	}

	public Attribute(String name, Class<T> type, T defaultValue) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	/**
	 * Get the attribute's value from the given object.
	 * 
	 * @param object
	 *            the object from which to get the attribute's value
	 * @return the attribute's value for this object
	 * @throws ClassCastException
	 *             if the attached object has a different type
	 */
	public T get(IAttributeSupport object) {
		// A missing value and a stored null both yield defaultValue, so setting null restores the
		// default.
		Object value = object.getAttribute(this);
		return value == null ? defaultValue : type.cast(value);
	}

	/**
	 * Set the attribute's value as a property on the given object.
	 * 
	 * @param object
	 *            the object for which to set the attribute's value
	 * @param value
	 *            the attribute's value to set for the object
	 */
	public void set(IAttributeSupport object, T value) {
		object.setAttribute(this, value);
	}

	/**
	 * The attribute's name. For debugging purposes.
	 */
	@Override
	public String toString() {
		return name;
	}

}
