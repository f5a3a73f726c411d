/*
 * Checks TableProcessorView, which sits in front of another processor: open hands a type down the
 * chain, process forwards records, and close shuts the chain. BaseType supplies the source columns
 * a, b and c, and Collector ends the chain and keeps what reaches it. A view with columns opens
 * its successor with its own view type and projects each record onto those columns. A view without
 * columns passes the source type and the records through unchanged.
 */
package de.obvara.tools.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableProcessorTest {

	/**
	 * Source type with columns a, b and c. Its records are TableProcessorView.Record instances, so
	 * the helper below can fill them by column name.
	 */
	static class BaseType implements ITableType {
		@Override
		public ITableRecord createRecord() {
			return new TableProcessorView.Record();
		}

		@Override
		public List<ITableColumn> getColumns() {
			return List.of(new TableColumn("a"), new TableColumn("b"), new TableColumn("c"));
		}

		@Override
		public String getId() {
			return "base";
		}
	}

	/** The end of a chain: keeps what arrives. */
	static class Collector extends TableProcessor<ITableRecord> {
		final List<ITableRecord> records = new ArrayList<>();

		/**
		 * Holds the type handed to open, so the tests can see what the view passed down the chain.
		 */
		ITableType openedWith;

		@Override
		public void open(ITableType type) throws TableProcessingException {
			openedWith = type;
			// The call to super.open keeps the base state in step, which lets the test read
			// getActiveType after close.
			super.open(type);
		}

		@Override
		public ITableRecord process(ITableRecord item) throws TableProcessingException {
			records.add(item);
			// The value returned by super.process goes back through the view, which is why the
			// view's result is the same object the collector stored.
			return super.process(item);
		}
	}

	/**
	 * Puts a value for each of the three columns, null included, so a column can be present with a
	 * null value rather than absent.
	 */
	static ITableRecord record(ITableType type, Object a, Object b, Object c) {
		ITableRecord record = type.createRecord();
		record.put("a", a);
		record.put("b", b);
		record.put("c", c);
		return record;
	}

	@Test
	void viewProjectsRecordsDownTheChain() throws TableProcessingException {
		TableProcessorView<ITableRecord> view = new TableProcessorView<>();
		Collector collector = new Collector();
		view.setChainedProcessor(collector);
		view.getViewType().addColumn(new TableColumn("c"));
		view.getViewType().addColumn(new TableColumn("a"));
		// Column c is added twice. The assertion on openedWith's columns shows the view type keeps
		// it once, in first-added order: c, then a.
		view.getViewType().addColumn(new TableColumn("c"));
		ITableType type = new BaseType();
		view.open(type);
		assertSame(view.getViewType(), collector.openedWith);
		// The source record has a=1, b=2 and c=null. In the projected record, a stays 1 and b is
		// absent, so the default "none" comes back. Column c is present with null, so null comes
		// back, not the default.
		ITableRecord result = view.process(record(type, 1, 2, null));
		assertSame(collector.records.get(0), result);
		assertEquals(1, result.get("a", null));
		assertEquals("none", result.get("b", "none"));
		assertEquals(null, result.get("c", "none"));
		assertEquals(List.of(new TableColumn("c"), new TableColumn("a")), collector.openedWith.getColumns());
		// Closing the view also closes the collector, which then reports no active type.
		view.close();
		assertEquals(null, collector.getActiveType());
	}

	@Test
	void emptyViewPassesRecordsAndClosedProcessorRefuses() throws TableProcessingException {
		TableProcessorView<ITableRecord> view = new TableProcessorView<>();
		Collector collector = new Collector();
		view.setChainedProcessor(collector);
		ITableType type = new BaseType();
		ITableRecord item = record(type, 1, 2, 3);
		// Processing before open throws, even though a processor is already chained.
		assertThrows(TableProcessingException.class, () -> view.process(item));
		view.open(type);
		// A view with no columns of its own hands the source type down unchanged.
		assertSame(type, collector.openedWith);
		// The record is passed through as the same object, not copied into a projection.
		assertSame(item, view.process(item));
		assertThrows(TableProcessingException.class, () -> view.open(null));
	}
}
