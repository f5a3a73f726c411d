/*
 * Checks how AttributeMap compares keys. A plain Attribute is found only by the same instance, so
 * a new Attribute with the same name misses. A TaggedAttribute equals another with the same
 * attribute and tag, which gives one entry per tag.
 */
package de.obvara.tools.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.junit.jupiter.api.Test;

class AttributeMapTest {

	@Test
	void keysAreIdentityOrKeyAndTag() {
		AttributeMap map = new AttributeMap();
		Attribute state = new Attribute("state");
		map.setAttribute(state, "a");
		assertNull(map.getAttribute(new Attribute("state")));
		assertEquals("a", map.getAttribute(state));

		map.setAttribute(new TaggedAttribute(state, String.class), "s");
		map.setAttribute(new TaggedAttribute(state, Integer.class), "i");
		assertEquals("s", map.getAttribute(new TaggedAttribute(state, String.class)));
		assertEquals(3, map.getKeys().size());

		// Setting null removes the entry and returns the previous value, leaving only the two
		// tagged keys.
		assertEquals("a", map.setAttribute(state, null));
		assertEquals(Set.of(new TaggedAttribute(state, String.class), new TaggedAttribute(state, Integer.class)),
				map.getKeys());
	}

}
