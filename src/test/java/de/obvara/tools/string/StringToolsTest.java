/*
 * Checks StringTools helpers and the Converter parsers by calling them with fixed inputs and
 * comparing the results; no assertion depends on another, and no state is shared.
 */
package de.obvara.tools.string;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class StringToolsTest {

	@Test
	void textRules() {
		// pathAppend adds a separator only when one is missing, so "a." plus "b" gives "a.b" and
		// not "a..b". An empty first part gives just the second part.
		assertEquals("a.b", StringTools.pathAppend("a.", ".", "b"));
		assertEquals("b", StringTools.pathAppend("", ".", "b"));
		assertNull(StringTools.trimToNull("  "));
		assertEquals("abc", StringTools.getLeading("abcdef", 3));
		// isNumeric accepts digits mixed with spaces, hyphens and commas, as in " 1-3,5". A letter
		// anywhere makes it false.
		assertTrue(StringTools.isNumeric(" 1-3,5"));
		assertFalse(StringTools.isNumeric("A4"));
		assertEquals("line", StringTools.getFirstLine("line\r\nnext"));
		// With (char) 0xFFFF, the quoted "a b" stays one token and the double space yields no
		// empty token. With ';', the text splits only at ';', so the space stays inside "a b" and
		// ";;" yields an empty token.
		assertArrayEquals(new String[] { "a b", "c" }, StringTools.parseCommandline("\"a b\"  c", (char) 0xFFFF));
		assertArrayEquals(new String[] { "a b", "", "c" }, StringTools.parseCommandline("a b;;c", ';'));
	}

	@Test
	void converterReadsMapsAndThreeStates() {
		// asMap trims spaces around keys and values in "k=v;" text. JSON object text is also
		// accepted, and its number stays an Integer.
		assertEquals(Map.of("name", "f1", "page", "2"), Converter.asMap("name = f1; page=2"));
		assertEquals(Map.of("a", 1), Converter.asMap("{\"a\":1}"));
		// "TRUE" maps to TRUE, and "default" maps to null even when the fallback is FALSE. Only
		// null input returns the fallback.
		assertEquals(Boolean.TRUE, Converter.asThreeState("TRUE", null));
		assertNull(Converter.asThreeState("default", Boolean.FALSE));
		assertEquals(Boolean.FALSE, Converter.asThreeState(null, Boolean.FALSE));
	}
}
