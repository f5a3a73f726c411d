/*
 * Tests StyleSheetParser on a whole sheet and on inline declarations, and then CompositeStyle
 * merging. For an element given by tag name and attribute map, getStyle combines the matching
 * rules: higher specificity wins, and among equals the later rule wins. It returns null when no
 * rule matches, and the @media rule is not applied.
 */
package de.obvara.html.impl.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvara.html.CompositeStyle;
import de.obvara.html.IStyle;
import de.obvara.html.IStyleSheet;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Which CSS rules apply to an element, and in which order.
 */
class StyleSheetParserTest {

	private final StyleSheetParser parser = new StyleSheetParser();

	@Test
	void moreSpecificRulesWinAndLaterRulesWinAmongEquals() throws Exception {
		IStyleSheet sheet = parser.parseStyleSheet(new StringReader("/* c */ p { color: red; margin-left: 1cm }\n"
				+ "@media print { p { color: green } }\n" + ".note { color: blue !important }\n"
				+ "p { margin-left: 2cm }\n" + "#x, td.total { color: gray }\n" + "div p { color: black }"));
		IStyle plain = sheet.getStyle("p", Map.of());
		// Red, not green or black: the @media print rule does not apply, and "div p" does not
		// match an element looked up on its own.
		assertEquals("red", plain.getPropertyValue("color"));
		// Both p rules set margin-left with equal specificity, so the later 2cm wins.
		assertEquals("2cm", plain.getPropertyValue("margin-left"));
		// The class attribute is split on spaces, so "big note" matches .note.
		assertEquals("blue", sheet.getStyle("p", Map.of("class", "big note")).getPropertyValue("color"));
		// #x wins over .note even though .note is !important, so id specificity ranks above the
		// important flag here.
		assertEquals("gray", sheet.getStyle("p", Map.of("class", "note", "id", "x")).getPropertyValue("color"));
		// The selector list is split on commas, so td.total matches on its own.
		assertEquals("gray", sheet.getStyle("td", Map.of("class", "total")).getPropertyValue("color"));
		// A td without that class matches no rule and yields null, not an empty style.
		assertNull(sheet.getStyle("td", Map.of()));
		assertNull(sheet.getStyle("span", Map.of()));
	}

	@Test
	void inlineStyleSplitsOnlyOutsideParentheses() throws Exception {
		// Semicolons inside parentheses do not end a declaration; property names are lower-cased
		// and spaces around the colon are dropped.
		IStyle style = parser.parseStyle("color: rgb(1,2,3); background-image: url(a;b.png); Font-Size : 12pt;"
				+ " background-scale: toosmall proportional");
		assertEquals("rgb(1,2,3)", style.getPropertyValue("color"));
		assertEquals("url(a;b.png)", style.getPropertyValue("background-image"));
		assertEquals("12pt", style.getPropertyValue("font-size"));
		// A value with spaces gives its parts as a list.
		assertEquals(List.of("toosmall", "proportional"), style.getPropertyValues("background-scale"));
	}

	@Test
	void compositeTakesEachPropertyFromTheFirstStyleSettingIt() throws Exception {
		CompositeStyle composite = new CompositeStyle();
		composite.addStyle(parser.parseStyle("color: red"));
		composite.addStyle(parser.parseStyle("color: blue; width: 10"));
		// Color is taken from the first added style; width is set only by the second.
		assertEquals("red", composite.getPropertyValue("color"));
		assertEquals("10", composite.getPropertyValue("width"));
		assertNull(composite.getPropertyValue("height"));
		// A missing property gives null for a single value but an empty list for all values.
		assertEquals(List.of(), composite.getPropertyValues("height"));
	}
}
