package de.obvara.html.impl.css;

import de.obvara.html.IStyle;
import de.obvara.html.IStyleSheet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CSS rules with simple selectors: a tag name, classes and an id ("p", ".note", "td.total",
 * "#head", "*"). Matching rules are applied in order of specificity (id, classes, tag), later
 * rules winning among equals.
 */
public class StyleSheet implements IStyleSheet {

	/**
	 * One simple selector with its declarations.
	 */
	static public class Rule {
		private final String[] classes;

		private final Style declarations;

		private final String id;

		private final int order;

		private final String tag;

		public Rule(String selector, Style declarations, int order) {
			this.declarations = declarations;
			this.order = order;
			String tagPart = selector;
			String idPart = null;
			int hash = tagPart.indexOf('#');
			if (hash >= 0) {
				idPart = tagPart.substring(hash + 1);
				tagPart = tagPart.substring(0, hash);
				int dot = idPart.indexOf('.');
				if (dot >= 0) {
					tagPart = tagPart + idPart.substring(dot);
					idPart = idPart.substring(0, dot);
				}
			}
			String[] parts = tagPart.split("\\.", -1);
			this.tag = parts[0].isEmpty() || "*".equals(parts[0]) ? null : parts[0].toLowerCase(Locale.ROOT);
			this.classes = new String[parts.length - 1];
			System.arraycopy(parts, 1, this.classes, 0, parts.length - 1);
			this.id = idPart;
		}

		public boolean matches(String tagName, Map<String, String> attributes) {
			if (tag != null && !tag.equalsIgnoreCase(tagName)) {
				return false;
			}
			if (id != null && (attributes == null || !id.equals(attributes.get("id")))) {
				return false;
			}
			if (classes.length > 0) {
				String classAttribute = attributes == null ? null : attributes.get("class");
				if (classAttribute == null) {
					return false;
				}
				List<String> present = List.of(classAttribute.trim().split("\\s+"));
				for (String c : classes) {
					if (!present.contains(c)) {
						return false;
					}
				}
			}
			return true;
		}

		public int specificity() {
			return (id == null ? 0 : 10000) + classes.length * 100 + (tag == null ? 0 : 1);
		}
	}

	private final List<Rule> rules = new ArrayList<>();

	public StyleSheet() {
		super();
	}

	public void addRule(String selector, Style declarations) {
		rules.add(new Rule(selector, declarations, rules.size()));
	}

	public IStyle getStyle(String tagName, Map<String, String> attributes) {
		List<Rule> matching = new ArrayList<>();
		for (Rule rule : rules) {
			if (rule.matches(tagName, attributes)) {
				matching.add(rule);
			}
		}
		if (matching.isEmpty()) {
			return null;
		}
		matching.sort(Comparator.comparingInt(Rule::specificity).thenComparingInt(r -> r.order));
		Style result = new Style();
		for (Rule rule : matching) {
			result.putAll(rule.declarations);
		}
		return result;
	}

	public int size() {
		return rules.size();
	}
}
