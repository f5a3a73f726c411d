package de.obvara.tools.table;

/**
 * A column of a table type, addressed by its name.
 */
public interface ITableColumn {

	public String getName();
}
