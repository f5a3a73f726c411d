/*
 * Checks Iso4217.Numeric2Alphabetic, which maps a numeric ISO 4217 currency code to its
 * three-letter code.
 */
package de.obvara.tools.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Iso4217Test {

	@Test
	void mapsNumericToAlphabeticCode() {
		assertEquals("EUR", Iso4217.Numeric2Alphabetic(978));
		assertEquals("USD", Iso4217.Numeric2Alphabetic(840));
		assertEquals("CHF", Iso4217.Numeric2Alphabetic(756));
		// no currency has number 1
		assertEquals("001", Iso4217.Numeric2Alphabetic(1));
	}
}
