/*
 * Checks HexTools both ways: parsing accepts lower case and spaces between byte pairs, and
 * formatting gives upper case without spaces unless asked. An odd digit count or a non-hex
 * character throws IllegalArgumentException.
 */
package de.obvara.tools.hex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HexToolsTest {

	@Test
	void convertsBothWays() {
		byte[] bytes = HexTools.hexStringToBytes("0b f6 7b");
		assertArrayEquals(new byte[] { 0x0B, (byte) 0xF6, 0x7B }, bytes);
		assertEquals("0BF67B", HexTools.bytesToHexString(bytes));
		// Offset 1 and length 2 select F6 and 7B; true inserts a space between bytes.
		assertEquals("F6 7B", HexTools.bytesToHexString(bytes, 1, 2, true));
		assertEquals(255, HexTools.hexStringToInt("ff"));
		assertThrows(IllegalArgumentException.class, () -> HexTools.hexStringToBytes("ABC"));
		assertThrows(IllegalArgumentException.class, () -> HexTools.hexStringToBytes("ZZ"));
	}
}
