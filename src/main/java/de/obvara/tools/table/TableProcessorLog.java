package de.obvara.tools.table;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * A {@link TableProcessor} that writes each record as one INFO line to a log, as
 * "column=value" pairs of the open type's columns joined by ";", before passing it on. The log
 * is set directly or configured by the attribute "logger" (a log name).
 */
public class TableProcessorLog<R> extends TableProcessor<R> {

	protected static final String ATTR_LOGGER = "logger";

	private ILogger log = LogTools.getLogger(TableProcessorLog.class);

	private String logName;

	public TableProcessorLog() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		String name = element.attributeValue(ATTR_LOGGER, null);
		if (name != null) {
			logName = name;
			setLog(LogTools.getLogger(name));
		}
	}

	/**
	 * The line written for <code>item</code>.
	 */
	protected String format(ITableRecord item) {
		StringBuilder sb = new StringBuilder();
		for (ITableColumn column : getActiveType().getColumns()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			Object value = item.get(column.getName(), null);
			sb.append(column.getName()).append('=');
			if (value instanceof byte[]) {
				sb.append(java.util.HexFormat.of().formatHex((byte[]) value));
			} else if (value != null) {
				sb.append(value);
			}
		}
		return sb.toString();
	}

	public ILogger getLog() {
		return log;
	}

	@Override
	public R process(ITableRecord item) throws TableProcessingException {
		if (getActiveType() == null) {
			throw new TableProcessingException("processor not open");
		}
		log.info("{}", format(item));
		return super.process(item);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		if (logName != null) {
			element.setAttributeValue(ATTR_LOGGER, logName);
		}
	}

	public void setLog(ILogger log) {
		this.log = log;
	}
}
