package de.obvara.tools.attribute;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A thread safe {@link IAttributeSupport} on a map. {@link #get}, {@link #put} and {@link #remove}
 * are the same as the attribute methods, under the names of {@link Map}.
 */
public class AttributeMap implements IAttributeSupport {

	private final Map<Object, Object> attributes = new HashMap<>();

	/**
	 * Remove all attributes.
	 */
	public synchronized void clear() {
		attributes.clear();
	}

	public Object get(Object key) {
		return getAttribute(key);
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * A copy of the keys.
	 */
	public synchronized Set<Object> getKeys() {
		return new HashSet<>(attributes.keySet());
	}

	public Object put(Object key, Object value) {
		return setAttribute(key, value);
	}

	public Object remove(Object key) {
		return removeAttribute(key);
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		if (value == null) {
			return attributes.remove(key);
		}
		return attributes.put(key, value);
	}

}
