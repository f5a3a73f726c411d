/*
 * Chains three processors, view, then audit, then log, so that a record is projected to the view's
 * columns, stamped with audit fields and then written to a log. process passes each item through
 * the view, whose chain continues into the audit and log processors, and hands the view's result
 * to the inherited process. The log is named by prefixing "audit." to the logger name, both in the
 * constructor and in setLogger. Configuration and serialization are split into optional "view",
 * "audit" and "log" child elements, one per inner processor.
 */
package de.obvara.security.audit.v2.table;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.ITableRecord;
import de.obvara.tools.table.ITableType;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableProcessingException;
import de.obvara.tools.table.TableProcessor;
import de.obvara.tools.table.TableProcessorLog;
import de.obvara.tools.table.TableProcessorView;
import de.obvara.tools.yalf.common.LogTools;

import java.util.List;

/**
 * An {@link TableProcessor} that logs table records to a log instance.
 * <p>
 * Additionally an audit trail is integrated into the processing signing the
 * entries.
 */
public class TableProcessorAuditLog<R> extends TableProcessor<R> {

	/**
	 * The name of the attribute describing the {@link #setLogger(String) logger}
	 * to use.
	 */
	protected static final String ATTR_LOGGER = "logger";

	private TableProcessorView<ITableRecord> tableProcessorView;

	private TableProcessorAudit<ITableRecord> tableProcessorAudit;

	private TableProcessorLog<ITableRecord> tableProcessorLog;

	private String logger = "audit.common";

	public TableProcessorAuditLog() {
		super();

		this.tableProcessorView = new TableProcessorView<>();
		this.tableProcessorAudit = new TableProcessorAudit<>();
		this.tableProcessorLog = new TableProcessorLog<>();

		// With the default name this resolves the log "audit.audit.common"; setLogger("x") would
		// resolve "audit.x".
		this.tableProcessorLog.setLog(LogTools.getLogger("audit." + getLogger()));

		// Wiring is fixed here: the view feeds the audit processor, which feeds the log processor.
		this.tableProcessorAudit.setChainedProcessor(tableProcessorLog);
		this.tableProcessorView.setChainedProcessor(tableProcessorAudit);
	}

	public void addViewColumn(TableColumn column) {
		this.tableProcessorView.getViewType().addColumn(column);
	}

	@Override
	public void close() throws TableProcessingException {
		// The view is closed before the inherited close runs.
		getTableProcessorView().close();
		super.close();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);

		IElement elView = element.element("view");
		if (elView != null) {
			getTableProcessorView().configure(elView);
		}

		// TableProcessorAudit.configure in turn reads its own "audit" child for the Audit
		// settings, so those sit at audit/audit.
		IElement elAudit = element.element("audit");
		if (elAudit != null) {
			getTableProcessorAudit().configure(elAudit);
		}

		IElement elLog = element.element("log");
		if (elLog != null) {
			getTableProcessorLog().configure(elLog);
		}
	}

	public String getLogger() {
		return logger;
	}

	public TableProcessorAudit<ITableRecord> getTableProcessorAudit() {
		return tableProcessorAudit;
	}

	public TableProcessorLog<ITableRecord> getTableProcessorLog() {
		return tableProcessorLog;
	}

	public TableProcessorView<ITableRecord> getTableProcessorView() {
		return tableProcessorView;
	}

	public List<ITableColumn> getViewColumns() {
		return this.tableProcessorView.getViewType().getColumns();
	}

	@Override
	public void open(ITableType type) throws TableProcessingException {
		// The inherited open runs first, then the view is opened with the incoming, unextended
		// type.
		super.open(type);
		getTableProcessorView().open(type);
	}

	@Override
	public R process(ITableRecord item) throws TableProcessingException {
		// The view's output, not the original item, is what the inherited process receives.
		ITableRecord record = getTableProcessorView().process(item);
		return super.process(record);
	}

	public void removeViewColumn(TableColumn column) {
		this.tableProcessorView.getViewType().removeColumn(column);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);

		IElement elView = element.newElement("view");
		getTableProcessorView().serialize(elView);

		IElement elAudit = element.newElement("audit");
		getTableProcessorAudit().serialize(elAudit);

		IElement elLog = element.newElement("log");
		getTableProcessorLog().serialize(elLog);
	}

	public void setLogger(String loggerName) {
		this.logger = loggerName;
		// Replaces the log on the log processor immediately, so the new name applies to records
		// processed afterwards.
		getTableProcessorLog().setLog(LogTools.getLogger("audit." + getLogger()));
	}

}
