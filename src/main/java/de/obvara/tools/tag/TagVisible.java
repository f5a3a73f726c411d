package de.obvara.tools.tag;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * The tag "visible": the user levels (for example "basic", "expert") an object is offered at,
 * as a list separated by commas or blanks. An object without it is visible at every level.
 */
public class TagVisible extends Tag {

	public static final String KEY = "visible";

	/**
	 * True if <code>object</code> is to be shown at <code>level</code>. The tag is read from
	 * the object's attributes or tags; "*" or "all" make it visible everywhere.
	 */
	static public boolean isVisibleAt(Object object, String level) {
		Object value = null;
		if (object instanceof IAttributeSupport) {
			value = ((IAttributeSupport) object).getAttribute(KEY);
		}
		if (value == null) {
			value = TagTools.getTagValue(TagTools.getTags(object, false), KEY, null);
		}
		if (value == null) {
			return true;
		}
		for (String item : String.valueOf(value).trim().split("\\s*[,;\\s]\\s*")) {
			if (item.equalsIgnoreCase(level) || item.equals("*") || item.equalsIgnoreCase("all")) {
				return true;
			}
		}
		return false;
	}

	public TagVisible(String levels) {
		super(KEY, levels);
	}
}
