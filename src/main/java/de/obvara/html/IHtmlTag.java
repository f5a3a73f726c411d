package de.obvara.html;

import java.util.Map;

/**
 * An HTML start tag as read: its name and attributes, both in lower case names.
 */
public interface IHtmlTag {

	/**
	 * The attribute's value, null if the tag does not have it.
	 */
	public String getAttribute(String name);

	/**
	 * All attributes by (lower case) name, in document order.
	 */
	public Map<String, String> getAttributes();

	/**
	 * The tag name in lower case.
	 */
	public String getName();

	/**
	 * true for block elements (p, div, table, ...), which start on a new line.
	 */
	public boolean isBlock();

	/**
	 * true if the element breaks the line: block elements and br.
	 */
	public boolean isBreak();

}
