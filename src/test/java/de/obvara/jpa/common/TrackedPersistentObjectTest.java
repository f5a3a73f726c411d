/*
 * Checks TrackedPersistentObject.createDefaultQuery, which builds JPQL for an entity from a
 * parameter map. It also checks JPAModelTools.getEntityAlias and the changed flag that willChange
 * sets.
 */
package de.obvara.jpa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.persistence.Entity;

import org.junit.jupiter.api.Test;

/**
 * JPQL built from property values, and change tracking.
 */
class TrackedPersistentObjectTest {

	/**
	 * Minimal entity whose setter assigns only when willChange reports a different value.
	 */
	@Entity(name = "Item")
	static class Item extends TrackedPersistentObject {

		String name;

		void setName(String name) {
			if (willChange("name", this.name, name)) {
				this.name = name;
			}
		}
	}

	@Test
	void queriesAndChanges() {
		// An insertion-ordered map keeps the WHERE clauses in a predictable order.
		Map<String, Object> parameters = new LinkedHashMap<>();
		assertEquals("SELECT x FROM Item x", TrackedPersistentObject.createDefaultQuery(Item.class, parameters));
		parameters.put("parent", null);
		parameters.put("name", "a");
		// A null value becomes IS NULL with no parameter; any other value becomes a named
		// parameter with the key's name.
		assertEquals("SELECT x FROM Item x WHERE x.parent IS NULL AND x.name = :name",
				TrackedPersistentObject.createDefaultQuery(Item.class, parameters));
		// Works on a class without @Entity and gives its simple name.
		assertEquals("TrackedPersistentObjectTest", JPAModelTools.getEntityAlias(TrackedPersistentObjectTest.class));

		Item item = new Item();
		// Going from null to null is no change.
		item.setName(null);
		assertFalse(item.isChanged());
		item.setName("a");
		assertTrue(item.isChanged());
	}
}
