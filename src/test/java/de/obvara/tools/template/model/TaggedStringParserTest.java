/*
 * Checks that TaggedStringParser splits text into TextLiteral parts and ${…} variables, and that
 * joining each part's toTemplate rebuilds the input exactly. Names found in the parser's
 * VariableSet resolve to that set's own non-editable variables; other names become new editable
 * variables.
 */
package de.obvara.tools.template.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class TaggedStringParserTest {

	/**
	 * Rebuilds text by concatenating each element's toTemplate in list order.
	 */
	static String template(List<ITextElement> elements) {
		StringBuilder sb = new StringBuilder();
		elements.forEach(e -> sb.append(e.toTemplate()));
		return sb.toString();
	}

	@Test
	void parse() throws IOException {
		VariableSet set = new VariableSet();
		TextVariableGroup subject = new TextVariableGroup(set, "digestsigner.subject");
		// Constructing the group and the variable with set as their owner is the only step that
		// makes the CN name known to the parser.
		TextVariable cn = new TextVariable(subject, "digestsigner.subject.CN");
		TaggedStringParser parser = new TaggedStringParser();
		parser.setVariableSet(set);

		// The text mixes a known variable, a line break, a tag with a nested tag, and an unclosed
		// "${x" at the end, giving five elements.
		String text = "Signed by ${digestsigner.subject.CN}\n${info.${args.kind}} in ${x";
		List<ITextElement> elements = parser.parse(text);
		assertEquals(5, elements.size());
		assertEquals("Signed by ", ((TextLiteral) elements.get(0)).getText());
		// a known variable is the set's (fixed) one, others are free
		assertSame(cn, elements.get(1));
		assertFalse(elements.get(1).isEditable());
		assertEquals("\n", ((TextLiteral) elements.get(2)).getText());
		// nested tags belong to one variable
		assertEquals("info.${args.kind}", ((TextVariable) elements.get(3)).getVariable());
		assertTrue(elements.get(3).isEditable());
		// an unclosed tag is text
		assertEquals(" in ${x", ((TextLiteral) elements.get(4)).getText());
		// writing the elements gives the text again
		assertEquals(text, template(elements));

		// Empty text gives an empty list, while a tag holding only a blank name is rejected with
		// IOException.
		assertEquals(List.of(), parser.parse(""));
		assertThrows(IOException.class, () -> parser.parse("a ${ } b"));
	}
}
