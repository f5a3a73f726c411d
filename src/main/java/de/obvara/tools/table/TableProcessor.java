package de.obvara.tools.table;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

/**
 * A step in a chain that handles the records of a table: opened with the table's type, handed
 * each record, then closed. This base passes everything on to the chained processor (opened
 * with {@link #getChainedType()}) and returns its result; at the end of a chain a record is its
 * own result. Subclasses change records or act on them and call these methods to pass on.
 *
 * @param <R> the result of processing one record
 */
public class TableProcessor<R> implements IElementConfigurable, IElementSerializable {

	private TableProcessor<?> chainedProcessor;

	private ITableType activeType;

	public TableProcessor() {
		super();
	}

	/**
	 * Close the chained processor and forget the type.
	 */
	public void close() throws TableProcessingException {
		activeType = null;
		if (chainedProcessor != null) {
			chainedProcessor.close();
		}
	}

	/**
	 * The base processor has no settings of its own.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// no settings
	}

	/**
	 * The type this processor was opened with, null when not open.
	 */
	public ITableType getActiveType() {
		return activeType;
	}

	public TableProcessor<?> getChainedProcessor() {
		return chainedProcessor;
	}

	/**
	 * The type of the records passed on; the open type unless a subclass changes the records.
	 */
	protected ITableType getChainedType() {
		return activeType;
	}

	public boolean isOpen() {
		return activeType != null;
	}

	/**
	 * Open for records of <code>type</code>, then open the chained processor.
	 */
	public void open(ITableType type) throws TableProcessingException {
		if (type == null) {
			throw new TableProcessingException("no table type");
		}
		activeType = type;
		if (chainedProcessor != null) {
			chainedProcessor.open(getChainedType());
		}
	}

	/**
	 * Pass <code>item</code> on; the result is the chained processor's, or the item at the end
	 * of a chain.
	 */
	@SuppressWarnings("unchecked")
	public R process(ITableRecord item) throws TableProcessingException {
		if (activeType == null) {
			throw new TableProcessingException("processor not open");
		}
		if (chainedProcessor != null) {
			return (R) chainedProcessor.process(item);
		}
		return (R) item;
	}

	/**
	 * The base processor has no settings of its own.
	 */
	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// no settings
	}

	public void setChainedProcessor(TableProcessor<?> chainedProcessor) {
		this.chainedProcessor = chainedProcessor;
	}
}
