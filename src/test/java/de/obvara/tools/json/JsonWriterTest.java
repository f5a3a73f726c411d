/*
 * Checks that JsonWriter.toString renders a map of strings, numbers, nested maps and lists as
 * JSON, both compact and with line breaks, and that Json.isJson accepts bracketed text (even with
 * surrounding spaces) while refusing a plain word, a lone brace and null.
 */
package de.obvara.tools.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonWriterTest {

	@Test
	void writesNestedValuesWithLinesUpToDepth() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("tx", "sig\"n");
		map.put("n", 1);
		map.put("evd", Map.of("a", List.of(true)));
		assertEquals("{\"tx\":\"sig\\\"n\",\"n\":1,\"evd\":{\"a\":[true]}}", JsonWriter.toString(map, 0, 0));
		// With both numeric arguments at 1, only the outer map's entries go on their own lines
		// with a one-space indent, while the nested evd map stays inline.
		assertEquals("{\n \"tx\":\"sig\\\"n\",\n \"n\":1,\n \"evd\":{\"a\":[true]}\n}", JsonWriter.toString(map, 1, 1));
	}

	@Test
	void isJsonChecksTheOuterBrackets() {
		assertTrue(Json.isJson(" {\"a\":1} "));
		assertTrue(Json.isJson("[1]"));
		assertFalse(Json.isJson("plain"));
		assertFalse(Json.isJson("{"));
		assertFalse(Json.isJson(null));
	}
}
