package de.obvara.tools.table;

import java.util.List;

/**
 * The layout of a table: an id, the columns in order, and new records for it.
 */
public interface ITableType {

	public ITableRecord createRecord();

	public List<ITableColumn> getColumns();

	public String getId();
}
