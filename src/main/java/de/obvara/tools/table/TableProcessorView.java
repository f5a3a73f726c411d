package de.obvara.tools.table;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A {@link TableProcessor} that passes on only the columns of its view type, in the view's
 * order: each record is copied into a new record of the view type. A view without columns
 * passes records on unchanged. The view columns are configured by "column" elements with a
 * "name" attribute.
 */
public class TableProcessorView<R> extends TableProcessor<R> {

	/**
	 * A record holding its values in a map.
	 */
	public static class Record implements ITableRecord {

		private final Map<String, Object> values = new HashMap<>();

		@Override
		public synchronized Object get(String path, Object defaultValue) {
			return values.containsKey(path) ? values.get(path) : defaultValue;
		}

		@Override
		public synchronized void put(String path, Object value) {
			values.put(path, value);
		}

		@Override
		public synchronized String toString() {
			return values.toString();
		}
	}

	/**
	 * The columns a view keeps.
	 */
	public static class ViewType implements ITableType {

		private final List<ITableColumn> columns = new ArrayList<>();

		public synchronized void addColumn(ITableColumn column) {
			if (!columns.contains(column)) {
				columns.add(column);
			}
		}

		@Override
		public ITableRecord createRecord() {
			return new Record();
		}

		@Override
		public synchronized List<ITableColumn> getColumns() {
			return Collections.unmodifiableList(new ArrayList<>(columns));
		}

		@Override
		public String getId() {
			return "view";
		}

		public synchronized boolean isEmpty() {
			return columns.isEmpty();
		}

		public synchronized void removeColumn(ITableColumn column) {
			columns.remove(column);
		}
	}

	protected static final String ELEM_COLUMN = "column";

	protected static final String ATTR_NAME = "name";

	private final ViewType viewType = new ViewType();

	public TableProcessorView() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		for (Iterator<IElement> it = element.elementIterator(ELEM_COLUMN); it.hasNext();) {
			IElement elColumn = it.next();
			String name = elColumn.attributeValue(ATTR_NAME, null);
			if (name == null) {
				throw new ConfigurationException("view column without name");
			}
			viewType.addColumn(new TableColumn(name));
		}
	}

	@Override
	protected ITableType getChainedType() {
		return viewType.isEmpty() ? getActiveType() : viewType;
	}

	public ViewType getViewType() {
		return viewType;
	}

	@Override
	public R process(ITableRecord item) throws TableProcessingException {
		if (viewType.isEmpty()) {
			return super.process(item);
		}
		ITableRecord record = viewType.createRecord();
		for (ITableColumn column : viewType.getColumns()) {
			record.put(column.getName(), item.get(column.getName(), null));
		}
		return super.process(record);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		for (ITableColumn column : viewType.getColumns()) {
			element.newElement(ELEM_COLUMN).setAttributeValue(ATTR_NAME, column.getName());
		}
	}
}
