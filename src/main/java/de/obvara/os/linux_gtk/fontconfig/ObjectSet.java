package de.obvara.os.linux_gtk.fontconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Fontconfig properties a font list reports for each font.
 */
public class ObjectSet {

	private final List<String> names = new ArrayList<String>();

	public void add(String name) {
		if (!names.contains(name)) {
			names.add(name);
		}
	}

	public void destroy() {
		names.clear();
	}

	public List<String> getNames() {
		return Collections.unmodifiableList(names);
	}
}
