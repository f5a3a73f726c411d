/*
 * Checks NumberParser on integer lists. "1-3, 5" expands to 1, 2, 3, 5 in that order, and
 * increment(1) shifts every bound, printing "2-4,6" without spaces. A range written high to low
 * counts downward, and text that is not a number throws IOException.
 */
package de.obvara.tools.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NumberParserTest {

	/**
	 * Collects the wrapper's numbers as ints, in the order forEach visits them.
	 */
	private static List<Integer> ints(NumberWrapper wrapper) {
		List<Integer> result = new ArrayList<>();
		wrapper.forEach(n -> result.add(n.intValue()));
		return result;
	}

	@Test
	void parsesNumbersAndRanges() throws IOException {
		NumberWrapper wrapper = NumberParser.parseInteger("1-3, 5");
		assertEquals(List.of(1, 2, 3, 5), ints(wrapper));
		assertEquals("2-4,6", wrapper.increment(1).toString());
		assertEquals(List.of(3, 2), ints(NumberParser.parseInteger("3-2")));
		assertThrows(IOException.class, () -> NumberParser.parseInteger("first"));
		assertEquals(List.of(1), ints(new NumberInstance("1")));
	}
}
