/*
 * Checks that CIDSet reads its bytes most significant bit first: 0x80 sets CID 0 and 0x01 sets CID
 * 15, two bytes give a size of 16, and indices outside 0..15 read as false.
 */
package de.obvara.stage.pdfalive.util.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CIDSetTest {

	@Test
	void highOrderBitOfFirstByteIsCidZero() {
		CIDSet set = new CIDSet(new byte[] { (byte) 0x80, 0x01 });
		assertEquals(16, set.getSize());
		assertTrue(set.get(0));
		assertFalse(set.get(1));
		assertTrue(set.get(15));
		assertFalse(set.get(16));
		assertFalse(set.get(-1));
	}
}
