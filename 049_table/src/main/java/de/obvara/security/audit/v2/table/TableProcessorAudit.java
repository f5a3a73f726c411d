/*
 * Stamps each table record with audit fields (command, sequence number, tick, seal) taken from an
 * audit session, then forwards it to the chained processor. open builds an extended record type,
 * creates a session, and starts a one-minute heartbeat on a daemon thread. It then emits an
 * opening record and an optional signature record. close stops the heartbeat, then emits a closing
 * record and an optional signature record. One lock object serializes process, the heartbeat and
 * these framing records, so a heartbeat entry cannot interleave with a record being logged.
 */
package de.obvara.security.audit.v2.table;

import de.obvara.security.audit.v2.core.Audit;
import de.obvara.security.audit.v2.core.AuditException;
import de.obvara.security.audit.v2.core.IAuditEntry;
import de.obvara.security.audit.v2.core.IAuditSession;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.ITableRecord;
import de.obvara.tools.table.ITableType;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableProcessingException;
import de.obvara.tools.table.TableProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TableProcessorAudit<R> extends TableProcessor<R> {

	/**
	 * Wraps a base record: outside writes through put are rejected, while the audit setters write
	 * straight into the wrapped record.
	 */
	class AuditRecord implements ITableRecord {

		private final ITableRecord item;

		private final String message;

		public AuditRecord(ITableRecord item) {
			super();
			this.item = item;

			// The message is built once, from the values present at wrapping time; the audit
			// setters called afterwards do not change it.
			this.message = createMessage(item);
		}

		protected String createMessage(ITableRecord item) {
			StringBuilder sb = new StringBuilder();
			for (ITableColumn column : getActiveType().getColumns()) {
				// A separator goes in only when the builder is non-empty, so if the leading values
				// render as empty strings, no ';' precedes the next value.
				if (sb.length() > 0) {
					sb.append(";");
				}
				Object value = item.get(column.getName(), null);
				sb.append(StringTools.safeString(value));
			}
			return sb.toString();
		}

		@Override
		public Object get(String path, Object defaultValue) {
			return item.get(path, defaultValue);
		}

		public char getAuditCommand() {
			// Returns ' ' when the column is absent; a value stored under another type fails the
			// cast with a ClassCastException.
			return (char) item.get(colCommand.getName(), (char) ' ');
		}

		public String getAuditMessage() {
			return message;
		}

		public byte[] getAuditSeal() {
			return (byte[]) item.get(colSeal.getName(), null);
		}

		public int getAuditSequenceNumber() {
			return (int) item.get(colSequenceNumber.getName(), 0);
		}

		public long getAuditTick() {
			return (long) item.get(colTick.getName(), 0L);
		}

		public ITableType getType() {
			return auditType;
		}

		@Override
		public void put(String path, Object value) {
			throw new IllegalStateException();
		}

		public void setAuditCommand(char value) {
			item.put(colCommand.getName(), value);
		}

		public void setAuditSeal(byte[] value) {
			item.put(colSeal.getName(), value);
		}

		public void setAuditSequenceNumber(int value) {
			item.put(colSequenceNumber.getName(), value);
		}

		public void setAuditTick(long value) {
			item.put(colTick.getName(), value);
		}
	}

	/**
	 * Column order is command, sequence number, tick, then every base column, then the seal last;
	 * the id is the base type's id.
	 */
	class AuditType implements ITableType {

		private final ITableType baseType;

		private final List<ITableColumn> columns;

		public AuditType(ITableType type) {
			super();
			this.baseType = type;

			this.columns = createColumns();
		}

		protected List<ITableColumn> createColumns() {
			List<ITableColumn> columns = new ArrayList<ITableColumn>();
			columns.add(colCommand);
			columns.add(colSequenceNumber);
			columns.add(colTick);
			columns.addAll(baseType.getColumns());
			columns.add(colSeal);
			return columns;
		}

		@Override
		public ITableRecord createRecord() {
			// Every record created here is an AuditRecord around a fresh base record, which is
			// what lets the create*Record methods cast the result.
			ITableRecord record = baseType.createRecord();
			TableProcessorAudit<R>.AuditRecord auditRecord = new AuditRecord(
					record);
			return auditRecord;
		}

		@Override
		public List<ITableColumn> getColumns() {
			return columns;
		}

		@Override
		public String getId() {
			return baseType.getId();
		}

	}

	/**
	 * Used both as the initial delay and as the period, in minutes.
	 */
	private static final long DELAY = 1L;

	private final TableColumn colTick;

	private final TableColumn colSequenceNumber;

	private final TableColumn colCommand;

	private final TableColumn colSeal;

	private IAuditSession auditSession;

	private Audit audit;

	private AuditType auditType;

	private ScheduledExecutorService executor;
	/**
	 * The runnable which will emit the audit heartbeat regularly.
	 */
	private final Runnable heartbeat = new Runnable() {
		@Override
		public void run() {
			// A fixed-rate task that throws has all later runs suppressed, so this catch keeps the
			// heartbeat alive; unchecked exceptions are not caught and would end it.
			try {
				onHeartbeat();
			} catch (TableProcessingException e) {
				// Nothing to do, we cannot throw an exception here
			}
		}
	};

	private Future<?> heartbeatFuture;

	/**
	 * Guards use of the session and the chained processor across the caller's thread and the
	 * heartbeat thread.
	 */
	private final Object lock = new Object();

	public TableProcessorAudit() {
		super();

		this.colCommand = new TableColumn("auditCommand");
		this.colTick = new TableColumn("auditTick");
		this.colSequenceNumber = new TableColumn("auditSequenceNumber");
		this.colSeal = new TableColumn("auditSeal");

		setAudit(Audit.createNew());
	}

	@Override
	public void close() throws TableProcessingException {
		// Taken outside the lock; a heartbeat already waiting on the lock returns once it sees the
		// session cleared below.
		stopHeartbeat();

		try {
			synchronized (lock) {
				try {
					// create and process the audit closing record
					TableProcessorAudit<R>.AuditRecord auditRecord = createCloseRecord();
					getChainedProcessor().process(auditRecord);

					ITableRecord signatureRecord = createSignatureRecord();
					if (signatureRecord != null) {
						getChainedProcessor().process(signatureRecord);
					}
				} finally {
					// Cleared even when forwarding fails, so any later heartbeat finds no session
					// and does nothing.
					auditType = null;

					setSession(null);
				}
			}
		} catch (AuditException e) {
			throw new TableProcessingException(e);
		} finally {
			// Runs after the closing records have been forwarded or have failed.
			super.close();
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Without an "audit" child, the Audit created in the constructor keeps its defaults.
		super.configure(element);

		// initialize the audit descriptor if defined
		IElement elAudit = element.element("audit");
		if (elAudit != null) {
			getAudit().configure(elAudit);
		}
	}

	/**
	 * Requires a prior open; before it, or after close, the session and type are null and this
	 * fails with a NullPointerException.
	 */
	protected TableProcessorAudit<R>.AuditRecord createCloseRecord()
			throws TableProcessingException, AuditException {
		IAuditEntry entry = getAuditSession().close();
		TableProcessorAudit<R>.AuditRecord auditRecord = (TableProcessorAudit.AuditRecord) getAuditType()
				.createRecord();
		auditRecord.setAuditCommand(entry.getAuditCommand());
		auditRecord.setAuditSeal(entry.getAuditSeal());
		auditRecord.setAuditSequenceNumber(entry.getAuditSequenceNumber());
		auditRecord.setAuditTick(entry.getAuditTick());
		return auditRecord;
	}

	protected TableProcessorAudit<R>.AuditRecord createFirstRecord()
			throws TableProcessingException, AuditException {
		IAuditEntry entry = getAuditSession().open();
		TableProcessorAudit<R>.AuditRecord auditRecord = (TableProcessorAudit.AuditRecord) getAuditType()
				.createRecord();
		auditRecord.setAuditCommand(entry.getAuditCommand());
		auditRecord.setAuditSeal(entry.getAuditSeal());
		auditRecord.setAuditSequenceNumber(entry.getAuditSequenceNumber());
		auditRecord.setAuditTick(entry.getAuditTick());
		return auditRecord;
	}

	protected TableProcessorAudit<R>.AuditRecord createHeartbeatRecord()
			throws TableProcessingException, AuditException {
		IAuditEntry entry = getAuditSession().heartbeat();
		TableProcessorAudit<R>.AuditRecord auditRecord = (TableProcessorAudit.AuditRecord) getAuditType()
				.createRecord();
		auditRecord.setAuditCommand(entry.getAuditCommand());
		auditRecord.setAuditSeal(entry.getAuditSeal());
		auditRecord.setAuditSequenceNumber(entry.getAuditSequenceNumber());
		auditRecord.setAuditTick(entry.getAuditTick());
		return auditRecord;
	}

	protected TableProcessorAudit<R>.AuditRecord createSignatureRecord()
			throws TableProcessingException, AuditException {
		// The session may return no entry, in which case no signature record is produced and
		// callers skip forwarding.
		IAuditEntry entry = getAuditSession().sign();
		if (entry != null) {
			TableProcessorAudit<R>.AuditRecord auditRecord = (TableProcessorAudit.AuditRecord) getAuditType()
					.createRecord();
			auditRecord.setAuditCommand(entry.getAuditCommand());
			auditRecord.setAuditSeal(entry.getAuditSeal());
			auditRecord.setAuditSequenceNumber(entry.getAuditSequenceNumber());
			auditRecord.setAuditTick(entry.getAuditTick());
			return auditRecord;
		}
		return null;
	}

	protected Audit getAudit() {
		return audit;
	}

	protected IAuditSession getAuditSession() {
		return auditSession;
	}

	public TableProcessorAudit<R>.AuditType getAuditType() {
		return auditType;
	}

	/**
	 * Null before open and after close.
	 */
	protected ITableType getChainedType() {
		return auditType;
	}

	protected void onHeartbeat() throws TableProcessingException {
		try {
			synchronized (lock) {
				// Covers a heartbeat firing after close has cleared the session.
				if (getAuditSession() == null) {
					return;
				}
				// create and process the audit heartbeat record
				TableProcessorAudit<R>.AuditRecord auditRecord = createHeartbeatRecord();
				getChainedProcessor().process(auditRecord);
			}
		} catch (AuditException e) {
			throw new TableProcessingException(e);
		}
	}

	@Override
	public void open(ITableType type) throws TableProcessingException {
		try {
			// The type and session are set before the heartbeat is scheduled, so the first run,
			// one minute later, finds a session.
			auditType = new AuditType(type);
			setSession(getAudit().createSession());

			// A single daemon thread, so a processor that is never closed does not keep the JVM
			// alive.
			executor = new ScheduledThreadPoolExecutor(1,
					ThreadTools.newThreadFactoryDaemon("audit heartbeat"));
			// start the heartbeat runner
			heartbeatFuture = executor.scheduleAtFixedRate(heartbeat, DELAY,
					DELAY, TimeUnit.MINUTES);

			// initialize the chain
			super.open(type);

			synchronized (lock) {
				ITableRecord firstRecord = createFirstRecord();
				getChainedProcessor().process(firstRecord);

				ITableRecord signatureRecord = createSignatureRecord();
				if (signatureRecord != null) {
					getChainedProcessor().process(signatureRecord);
				}
			}
		} catch (Exception e) {
			// Any failure stops the heartbeat; the session and type set above are left in place.
			stopHeartbeat();
			throw new TableProcessingException(e);
		}
	}

	private void stopHeartbeat() {
		// cancel(false) lets a running heartbeat finish; shutdownNow then interrupts the thread.
		// Fields are nulled, so a second call does nothing.
		if (heartbeatFuture != null) {
			heartbeatFuture.cancel(false);
			heartbeatFuture = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	@Override
	public R process(ITableRecord item) throws TableProcessingException {
		try {
			synchronized (lock) {
				// The entry's fields are written through the wrapper into the caller's own record,
				// which therefore comes back carrying the audit columns.
				TableProcessorAudit<R>.AuditRecord auditRecord = new AuditRecord(
						item);
				IAuditEntry entry = getAuditSession().log(
						auditRecord.getAuditMessage());

				auditRecord.setAuditCommand(entry.getAuditCommand());
				auditRecord.setAuditSeal(entry.getAuditSeal());
				auditRecord.setAuditSequenceNumber(entry
						.getAuditSequenceNumber());
				auditRecord.setAuditTick(entry.getAuditTick());

				// Unchecked cast of whatever the chained processor returns.
				return (R) getChainedProcessor().process(auditRecord);
			}
		} catch (Exception e) {
			// Also wraps the NullPointerException raised when process is called before open.
			throw new TableProcessingException(e);
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);

		// Mirrors configure: the Audit settings are written under an "audit" child.
		IElement elAudit = element.newElement("audit");
		getAudit().serialize(elAudit);
	}

	protected void setAudit(Audit audit) {
		this.audit = audit;
	}

	protected void setSession(IAuditSession session) {
		this.auditSession = session;
	}

}
