package de.obvara.tools.category;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide categories by id. A category is made on its first lookup, so every lookup of
 * one id gives the same category.
 */
public class CategoryRegistry {

	static private class Category implements ICategory {

		private final String id;

		Category(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return "category " + id;
		}
	}

	static private final CategoryRegistry Instance = new CategoryRegistry();

	static public CategoryRegistry get() {
		return Instance;
	}

	private final Map<String, ICategory> categories = new ConcurrentHashMap<>();

	protected CategoryRegistry() {
		super();
	}

	/**
	 * The category with <code>id</code>; null for a null id.
	 */
	public ICategory lookupCategory(String id) {
		if (id == null) {
			return null;
		}
		return categories.computeIfAbsent(id, Category::new);
	}
}
