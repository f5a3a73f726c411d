package de.obvara.html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A style made of other styles: a property is taken from the first style (in the order added) that
 * sets it.
 */
public class CompositeStyle implements IStyle {

	private final List<IStyle> styles = new ArrayList<>();

	public CompositeStyle() {
		super();
	}

	public void addStyle(IStyle style) {
		styles.add(style);
	}

	public String getPropertyValue(String name) {
		for (IStyle style : styles) {
			String value = style.getPropertyValue(name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	public List<String> getPropertyValues(String name) {
		for (IStyle style : styles) {
			if (style.getPropertyValue(name) != null) {
				return style.getPropertyValues(name);
			}
		}
		return Collections.emptyList();
	}
}
