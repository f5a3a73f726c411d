package de.obvara.tools.table;

/**
 * A row of a table: values by column name (path).
 */
public interface ITableRecord {

	/**
	 * The value at <code>path</code>, or <code>defaultValue</code> if there is none.
	 */
	public Object get(String path, Object defaultValue);

	public void put(String path, Object value);
}
