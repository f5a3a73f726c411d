package de.obvara.tools.tag;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A key and a text value attached to an object (a document, a factory), with optional meta
 * data about the tag. Two tags are equal when key and value are.
 */
public class Tag {

	private final String key;

	private final String value;

	private final Map<String, Object> meta = new LinkedHashMap<>();

	public Tag(String key, String value) {
		super();
		if (key == null) {
			throw new IllegalArgumentException("tag key must not be null");
		}
		this.key = key;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Tag other = (Tag) obj;
		return key.equals(other.key) && Objects.equals(value, other.value);
	}

	public String getKey() {
		return key;
	}

	/**
	 * The meta data (a read-only view).
	 */
	public synchronized Map<String, Object> getMeta() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(meta));
	}

	public synchronized Object getMeta(String name) {
		return meta.get(name);
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	public synchronized void setMeta(String name, Object value) {
		if (value == null) {
			meta.remove(name);
		} else {
			meta.put(name, value);
		}
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
