package de.obvara.tools.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransactionManagerTest {

	@Test
	void nesting() {
		TransactionManager tm = new TransactionManager();
		List<String> log = new ArrayList<>();

		// inner commit does not end the transaction
		tm.begin();
		tm.onCommit(() -> log.add("commit1"));
		tm.begin();
		tm.commit();
		assertTrue(tm.isActive());
		assertTrue(log.isEmpty());
		tm.commit();
		assertFalse(tm.isActive());
		assertEquals(List.of("commit1"), log);

		// an inner rollback undoes the whole transaction, the outer commit fails
		log.clear();
		tm.begin();
		tm.onCommit(() -> log.add("commit"));
		tm.onRollback(() -> log.add("undo1"));
		tm.begin();
		tm.onRollback(() -> log.add("undo2"));
		tm.rollback();
		assertTrue(log.isEmpty());
		assertThrows(IllegalStateException.class, tm::commit);
		assertEquals(List.of("undo2", "undo1"), log);
		assertFalse(tm.isActive());

		assertThrows(IllegalStateException.class, tm::commit);
		assertThrows(IllegalStateException.class, tm::rollback);
	}
}
