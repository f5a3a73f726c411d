/*
 * Runs TableProcessorAudit in front of a chained TableProcessor that collects every record it
 * receives, and checks the records passed on. MapRecord is a map-backed ITableRecord, TYPE a table
 * type with columns name and amount, and auditInto wires the collecting processor. Calls go open,
 * process, close, and the output starts with an open record, then one log record per input, and a
 * close record. With a signing key configured, the trail must pass the audit's verify. The last
 * test covers a heartbeat after close, and a close whose close record fails.
 */
package de.obvara.security.audit.v2.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.audit.v2.core.Audit;
import de.obvara.security.audit.v2.core.IAuditEntry;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.table.ITableColumn;
import de.obvara.tools.table.ITableRecord;
import de.obvara.tools.table.ITableType;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableProcessingException;
import de.obvara.tools.table.TableProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Records passing the audit processor come out with command, sequence number and seal: an open
 * record first, one log record per input record (message from the type's columns), a close record
 * last.
 */
class TableProcessorAuditTest {

	/**
	 * Holds values by path in a HashMap; get returns the given default for an absent path.
	 */
	static class MapRecord implements ITableRecord {
		final Map<String, Object> values = new HashMap<>();

		public Object get(String path, Object defaultValue) {
			return values.getOrDefault(path, defaultValue);
		}

		public void put(String path, Object value) {
			values.put(path, value);
		}
	}

	/**
	 * The table type "orders"; the audit builds each log message from the values of its columns.
	 */
	static final ITableType TYPE = new ITableType() {
		public ITableRecord createRecord() {
			return new MapRecord();
		}

		// The column order sets the message order: name a and amount 3 give "a;3".
		public List<ITableColumn> getColumns() {
			return Arrays.asList(new TableColumn("name"), new TableColumn("amount")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public String getId() {
			return "orders"; //$NON-NLS-1$
		}
	};

	/**
	 * An audit whose chain adds each record to <code>out</code>.
	 */
	static TableProcessorAudit<Object> auditInto(List<ITableRecord> out) {
		TableProcessorAudit<Object> audit = new TableProcessorAudit<>();
		// Every record the audit emits reaches this processor and is kept in out in emit order.
		audit.setChainedProcessor(new TableProcessor<Object>() {
			@Override
			public Object process(ITableRecord item) {
				out.add(item);
				return item;
			}
		});
		return audit;
	}

	@Test
	void recordsAreSealedInSequence() throws Exception {
		List<ITableRecord> out = new ArrayList<>();
		TableProcessorAudit<Object> audit = auditInto(out);
		// open already emits the open record, before any input.
		audit.open(TYPE);
		MapRecord record = new MapRecord();
		record.put("name", "a"); //$NON-NLS-1$ //$NON-NLS-2$
		record.put("amount", 3); //$NON-NLS-1$
		audit.process(record);
		audit.close();

		// Three records: open, one log for the single input, and close.
		assertEquals(3, out.size());
		char[] commands = { Audit.CMD_OPEN, Audit.CMD_LOG, Audit.CMD_CLOSE };
		for (int i = 0; i < out.size(); i++) {
			TableProcessorAudit<?>.AuditRecord r = (TableProcessorAudit<?>.AuditRecord) out.get(i);
			assertEquals(commands[i], r.getAuditCommand());
			if (i > 0) {
				TableProcessorAudit<?>.AuditRecord before = (TableProcessorAudit<?>.AuditRecord) out.get(i - 1);
				// Each record's sequence number is one more than its predecessor's, and its seal
				// differs.
				assertEquals(before.getAuditSequenceNumber() + 1, r.getAuditSequenceNumber());
				assertFalse(Arrays.equals(before.getAuditSeal(), r.getAuditSeal()));
			}
		}
		assertEquals("a;3", ((TableProcessorAudit<?>.AuditRecord) out.get(1)).getAuditMessage()); //$NON-NLS-1$
		// the audit fields are written into the caller's record too
		assertEquals(Audit.CMD_LOG, record.get("auditCommand", null)); //$NON-NLS-1$
	}

	@Test
	void signedTrailEndsWithSignatureAndVerifies() throws Exception {
		List<ITableRecord> out = new ArrayList<>();
		TableProcessorAudit<Object> audit = auditInto(out);
		// A signing key in the configuration adds records to the trail, as the command string
		// below shows.
		audit.configure(ElementTools.parseElement("<p><audit signingKey='0011223344556677'/></p>")); //$NON-NLS-1$
		audit.open(TYPE);
		MapRecord record = new MapRecord();
		record.put("name", "a"); //$NON-NLS-1$ //$NON-NLS-2$
		audit.process(record);
		audit.close();

		StringBuilder commands = new StringBuilder();
		List<IAuditEntry> entries = new ArrayList<>();
		for (ITableRecord item : out) {
			TableProcessorAudit<?>.AuditRecord r = (TableProcessorAudit<?>.AuditRecord) item;
			commands.append(r.getAuditCommand());
			entries.add(new IAuditEntry() {
				public char getAuditCommand() { return r.getAuditCommand(); }
				// The adapter passes the message only for log records and null for the others, the
				// form verify accepts below.
				public String getAuditMessage() { return r.getAuditCommand() == Audit.CMD_LOG ? r.getAuditMessage() : null; }
				public byte[] getAuditSeal() { return r.getAuditSeal(); }
				public int getAuditSequenceNumber() { return r.getAuditSequenceNumber(); }
				public long getAuditTick() { return r.getAuditTick(); }
			});
		}
		// Five records for a single input once a signing key is set, in exactly this order of
		// commands.
		assertEquals("OSLCS", commands.toString()); //$NON-NLS-1$
		assertTrue(audit.getAudit().verify(entries));
	}

	@Test
	void closeEndsHeartbeatsAndClosesTheChainEvenWhenTheCloseRecordFails() throws Exception {
		List<ITableRecord> out = new ArrayList<>();
		TableProcessorAudit<Object> audit = auditInto(out);
		audit.open(TYPE);
		audit.close();
		// a heartbeat that was waiting for the lock while close ran writes nothing after the close
		audit.onHeartbeat();
		assertEquals(Audit.CMD_CLOSE, ((TableProcessorAudit<?>.AuditRecord) out.get(out.size() - 1)).getAuditCommand());

		boolean[] chainClosed = { false };
		// A second audit whose chained processor throws on the close record and notes when its own
		// close is called.
		TableProcessorAudit<Object> failing = new TableProcessorAudit<>();
		failing.setChainedProcessor(new TableProcessor<Object>() {
			@Override
			public Object process(ITableRecord item) throws TableProcessingException {
				if (((TableProcessorAudit<?>.AuditRecord) item).getAuditCommand() == Audit.CMD_CLOSE) {
					throw new TableProcessingException("target not writable"); //$NON-NLS-1$
				}
				return item;
			}

			@Override
			public void close() throws TableProcessingException {
				chainClosed[0] = true;
				super.close();
			}
		});
		failing.open(TYPE);
		// close rethrows the failure, yet the chained processor's close has still run.
		assertThrows(TableProcessingException.class, failing::close);
		assertTrue(chainClosed[0]);
	}
}
