package de.obvara.tools.enumeration;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The items of one {@link EnumItem} class, in creation order, and its default item. Without
 * an explicit default the first item is the default.
 */
public class EnumMeta<T extends EnumItem> {

	static private final Map<Class<?>, EnumMeta<?>> metas = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	static <T extends EnumItem> EnumMeta<T> forClass(Class<T> clazz) {
		return (EnumMeta<T>) metas.computeIfAbsent(clazz, c -> new EnumMeta<T>(clazz));
	}

	private final Class<T> itemClass;

	private final List<T> items = new ArrayList<>();

	private T defaultItem;

	protected EnumMeta(Class<T> itemClass) {
		this.itemClass = itemClass;
	}

	/**
	 * The default item, or null when there are no items.
	 */
	public synchronized T getDefault() {
		if (defaultItem != null) {
			return defaultItem;
		}
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * The item with <code>id</code>, or null.
	 */
	public synchronized T getItem(String id) {
		if (id == null) {
			return null;
		}
		for (T item : items) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The item with <code>id</code>, or the default when no item has it.
	 */
	public T getItemOrDefault(String id) {
		T item = getItem(id);
		return item == null ? getDefault() : item;
	}

	public Class<T> getItemClass() {
		return itemClass;
	}

	/**
	 * The items in creation order (a copy).
	 */
	@SuppressWarnings("unchecked")
	public synchronized T[] getItems() {
		return items.toArray((T[]) Array.newInstance(itemClass, items.size()));
	}

	synchronized void register(T item) {
		if (getItem(item.getId()) != null) {
			throw new IllegalArgumentException(
					"duplicate id '" + item.getId() + "' in " + itemClass.getName());
		}
		items.add(item);
	}

	synchronized void setDefault(T item) {
		if (!items.contains(item)) {
			throw new IllegalArgumentException("'" + item + "' is no item of " + itemClass.getName());
		}
		defaultItem = item;
	}

	@Override
	public String toString() {
		return "EnumMeta " + itemClass.getName() + " " + items;
	}
}
