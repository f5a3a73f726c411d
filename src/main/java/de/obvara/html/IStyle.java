package de.obvara.html;

import java.util.List;

/**
 * The CSS properties that apply to an element.
 */
public interface IStyle {

	/**
	 * The property's value as written (trimmed), null if it is not set.
	 */
	public String getPropertyValue(String name);

	/**
	 * The property's value split at white space; empty if it is not set.
	 */
	public List<String> getPropertyValues(String name);

}
