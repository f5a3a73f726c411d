/*
 * Wraps a non-null column name as the column's whole identity: equals and hashCode use only the
 * name, so columns with one name match in lists and hash sets, and toString gives the bare name.
 */
package de.obvara.tools.table;

/**
 * A named column. Columns with the same name are equal.
 */
public class TableColumn implements ITableColumn {

	private final String name;

	public TableColumn(String name) {
		super();
		if (name == null) {
			throw new IllegalArgumentException("column name must not be null");
		}
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TableColumn && ((TableColumn) obj).name.equals(name);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
