package de.obvara.html;

import java.util.Map;

/**
 * A set of CSS rules.
 */
public interface IStyleSheet {

	/**
	 * The style of an element with this tag name and these attributes (class and id select rules),
	 * null if no rule applies.
	 */
	public IStyle getStyle(String tagName, Map<String, String> attributes);

}
