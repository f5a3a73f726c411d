/*
 * Keeps beans in an insertion-ordered map from id to an entry holding the bean and its role. The
 * role is settled once, at registration, and lookups filter entries by role and class under the
 * container's lock. Registering an id again replaces its entry but keeps that id's first place in
 * the order.
 */
package de.obvara.tools.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The plain {@link IBeanContainer}: beans in a map by id. {@link #get()} returns the container
 * held by the {@link ServiceLocator}.
 */
public class BeanContainer implements IBeanContainer {

	/**
	 * A registered bean and its role.
	 */
	static class Entry {
		final Object bean;

		final String role;

		Entry(String role, Object bean) {
			this.role = role;
			this.bean = bean;
		}
	}

	static public IBeanContainer get() {
		return ServiceLocator.get().get(IBeanContainer.class);
	}

	private final Map<String, Entry> beans = new LinkedHashMap<String, Entry>();

	public BeanContainer() {
		super();
	}

	public synchronized <T> T lookupBean(String id, Class<T> clazz) {
		Entry entry = beans.get(id);
		// A bean of another type gives null, just as an unknown id does.
		if (entry != null && clazz.isInstance(entry.bean)) {
			return clazz.cast(entry.bean);
		}
		return null;
	}

	public <T> List<T> lookupBeans(Class<T> clazz) {
		return lookupBeans(null, clazz);
	}

	public synchronized <T> List<T> lookupBeans(String role, Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		for (Entry entry : beans.values()) {
			// A null role matches every entry, including entries without a role.
			if ((role == null || role.equals(entry.role)) && clazz.isInstance(entry.bean)) {
				result.add(clazz.cast(entry.bean));
			}
		}
		return result;
	}

	public void registerBean(String id, Object bean) {
		registerBean(id, null, bean);
	}

	public synchronized void registerBean(String id, String role, Object bean) {
		String tempRole = role;
		if (tempRole == null) {
			// With no role given, the role comes from the BeanComponent annotation on the bean's
			// class, and stays null without one.
			BeanComponent component = bean.getClass().getAnnotation(BeanComponent.class);
			if (component != null) {
				tempRole = component.role();
			}
		}
		beans.put(id, new Entry(tempRole, bean));
	}

	public synchronized void unregisterBean(String id) {
		beans.remove(id);
	}

}
