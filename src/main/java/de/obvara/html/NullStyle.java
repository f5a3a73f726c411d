/*
 * A shared, stateless singleton behind a private constructor; both lookups ignore the name and
 * return null or an immutable empty list.
 */
package de.obvara.html;

import java.util.Collections;
import java.util.List;

/**
 * A style without any property.
 */
public class NullStyle implements IStyle {

	public static final NullStyle INSTANCE = new NullStyle();

	private NullStyle() {
		super();
	}

	public String getPropertyValue(String name) {
		return null;
	}

	public List<String> getPropertyValues(String name) {
		return Collections.emptyList();
	}
}
