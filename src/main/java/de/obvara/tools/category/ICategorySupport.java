package de.obvara.tools.category;

/**
 * An object that belongs to a category.
 */
public interface ICategorySupport {

	public ICategory getCategory();
}
