package de.obvara.tools.range;

/**
 * The names a range expression (for example a page range) may use, with their values.
 */
public interface IRangeContext {

	/**
	 * The value of <code>name</code>, or null if the context does not know it.
	 */
	public Object getValue(String name);
}
