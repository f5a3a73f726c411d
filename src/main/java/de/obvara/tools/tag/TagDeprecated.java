package de.obvara.tools.tag;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * The tag "deprecated": an object that should no longer be offered for new use.
 */
public class TagDeprecated extends Tag {

	public static final String KEY = "deprecated";

	/**
	 * True if <code>object</code> carries "deprecated" (in its attributes or tags) with a value
	 * other than "false".
	 */
	static public boolean isDeprecated(Object object) {
		Object value = null;
		if (object instanceof IAttributeSupport) {
			value = ((IAttributeSupport) object).getAttribute(KEY);
		}
		if (value == null) {
			value = TagTools.getTagValue(TagTools.getTags(object, false), KEY, null);
		}
		return value != null && !"false".equalsIgnoreCase(String.valueOf(value).trim());
	}

	public TagDeprecated() {
		super(KEY, "true");
	}
}
