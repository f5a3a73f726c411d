/*
 * Tests the Audit chain. Session entries carry command, sequence number and seal; verify accepts
 * the unchanged list and refuses a changed message or a removed entry. A session refuses calls out
 * of order, and Audit.log opens a default session on its first call.
 */
package de.obvara.security.audit.v2.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AuditTest {

	@Test
	void chainVerifiesAndDetectsTampering() throws Exception {
		Audit audit = Audit.createNew();
		IAuditSession session = audit.createSession();
		List<IAuditEntry> entries = new ArrayList<>();
		// open, log, heartbeat and close give sequence numbers 0 to 3.
		entries.add(session.open());
		entries.add(session.log("{\"tx\":\"signature\"}"));
		entries.add(session.heartbeat());
		entries.add(session.close());
		assertEquals(Audit.CMD_OPEN, entries.get(0).getAuditCommand());
		assertEquals(3, entries.get(3).getAuditSequenceNumber());
		assertTrue(audit.verify(entries));

		IAuditEntry original = entries.get(1);
		// Keeps the original's seal, command, tick and sequence number but changes the message, so
		// the seal no longer fits the content.
		IAuditEntry forged = new IAuditEntry() {
			public char getAuditCommand() { return original.getAuditCommand(); }
			public String getAuditMessage() { return "{\"tx\":\"other\"}"; }
			public byte[] getAuditSeal() { return original.getAuditSeal(); }
			public int getAuditSequenceNumber() { return original.getAuditSequenceNumber(); }
			public long getAuditTick() { return original.getAuditTick(); }
		};
		List<IAuditEntry> tampered = new ArrayList<>(entries);
		tampered.set(1, forged);
		assertFalse(audit.verify(tampered));
		tampered = new ArrayList<>(entries);
		// Removing the heartbeat breaks the chain even though every remaining entry is unchanged.
		tampered.remove(2);
		assertFalse(audit.verify(tampered));
	}

	@Test
	void sessionOrderIsEnforced() throws Exception {
		Audit audit = Audit.createNew();
		IAuditSession session = audit.createSession();
		// log before open throws, and so does a second open.
		assertThrows(AuditException.class, () -> session.log("too early"));
		session.open();
		assertThrows(AuditException.class, session::open);
		// without a signing key no signature entry is written
		assertNull(session.sign());
		session.close();
		// After close the session refuses further entries.
		assertThrows(AuditException.class, () -> session.log("too late"));
	}

	@Test
	void defaultSessionIsOpenedOnFirstLog() throws Exception {
		Audit audit = Audit.createNew();
		IAuditEntry first = audit.log("a");
		IAuditEntry second = audit.log("b");
		// sequence 0 is the opening entry of the default session
		assertEquals(1, first.getAuditSequenceNumber());
		assertEquals(2, second.getAuditSequenceNumber());
	}
}
