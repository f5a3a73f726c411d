package de.obvara.tools.category;

/**
 * A category things are sorted into, named by a dotted id such as
 * "com.rentatix.category.security.certstore".
 */
public interface ICategory {

	public String getId();
}
