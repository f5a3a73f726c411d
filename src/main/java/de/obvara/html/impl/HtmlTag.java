package de.obvara.html.impl;

import de.obvara.html.IHtmlTag;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A start tag: name and attributes (names in lower case). Block and break come from the HTML 4
 * element classes.
 */
public class HtmlTag implements IHtmlTag {

	private static final Set<String> BLOCKS = Set.of("address", "blockquote", "body", "center", "dd", "dir", "div",
			"dl", "dt", "fieldset", "form", "h1", "h2", "h3", "h4", "h5", "h6", "head", "hr", "html", "isindex", "li",
			"menu", "noframes", "noscript", "ol", "p", "pre", "table", "tbody", "td", "tfoot", "th", "thead", "tr",
			"ul");

	private final Map<String, String> attributes = new LinkedHashMap<>();

	private final String name;

	public HtmlTag(String name) {
		this.name = name.toLowerCase(Locale.ROOT);
	}

	public String getAttribute(String attributeName) {
		return attributes.get(attributeName.toLowerCase(Locale.ROOT));
	}

	public Map<String, String> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}

	public String getName() {
		return name;
	}

	public boolean isBlock() {
		return BLOCKS.contains(name);
	}

	public boolean isBreak() {
		return isBlock() || "br".equals(name);
	}

	public void setAttribute(String attributeName, String value) {
		attributes.put(attributeName.toLowerCase(Locale.ROOT), value);
	}

	@Override
	public String toString() {
		return "<" + name + " " + attributes + ">";
	}
}
