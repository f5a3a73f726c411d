/*
 * Keeps a tree of preference nodes in memory: each node stores its values as text in insertion
 * order, creates a child on first request and returns that same child afterwards, and finds its
 * root by following parent links.
 */
package de.obvara.tools.preferences.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A preferences tree held in memory only.
 */
public class MemoryPreferences extends AbstractPreferences {

	final private Map<String, MemoryPreferences> children = new LinkedHashMap<>();

	final private MemoryPreferences parent;

	final private Map<String, String> values = new LinkedHashMap<>();

	public MemoryPreferences() {
		this(null);
	}

	protected MemoryPreferences(MemoryPreferences parent) {
		super();
		this.parent = parent;
	}

	@Override
	synchronized protected AbstractPreferences child(String name) {
		// The same name always yields the same child object, so values put there stay visible
		// through later lookups.
		return children.computeIfAbsent(name, n -> new MemoryPreferences(this));
	}

	synchronized public String get(String key, String defaultValue) {
		String result = values.get(key);
		return result == null ? defaultValue : result;
	}

	@Override
	protected AbstractPreferences getRootNode() {
		return parent == null ? this : parent.getRootNode();
	}

	synchronized public String[] keys() {
		return values.keySet().toArray(new String[0]);
	}

	synchronized public void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			// A value of 42 is stored as "42"; a null value removes the key instead, so no null is
			// ever stored.
			values.put(key, String.valueOf(value));
		}
	}
}
