/*
 * Tests the two adapters between IArgs and IElement. ArgsElementAdapter shows scalar entries as
 * attributes, nested args as child elements and lists as indexed children whose plain values
 * appear as text. ElementArgsAdapter maps attributes and single child text to named entries and
 * repeated child elements to a List of args.
 */
package de.obvara.tools.infoset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Args to element and element to args.
 */
class ArgsElementAdapterTest {

	@Test
	void argsBecomeAttributesMappedAndIndexedChildren() {
		IArgs nested = Args.create();
		nested.put("type", "label");
		IArgs args = Args.create();
		args.put("id", "w1");
		args.put("count", 3);
		args.put("presentation", nested);
		// The list mixes an args value with a plain string to show both kinds of indexed child.
		args.put("children", List.of(nested, "plain"));

		IElement element = new ArgsElementAdapter(args);

		assertEquals("w1", element.attributeValue("id", null));
		// attributeValue renders the Integer 3 as "3", while getValue further down returns the
		// Integer itself.
		assertEquals("3", element.attributeValue("count", null));
		assertEquals("label", element.element("presentation").attributeValue("type", null));
		IElement children = element.element("children");
		assertTrue(children.isIndexed());
		Iterator<IElement> it = children.elementIterator();
		assertEquals("label", it.next().attributeValue("type", null));
		assertEquals("plain", it.next().getText());
		// the attribute holds the value object itself
		Iterator<IAttribute> attributes = element.attributeIterator();
		// Attributes come in insertion order, so skipping "id" leads to "count".
		attributes.next();
		assertEquals(3, attributes.next().getValue());
	}

	@Test
	void elementBecomesNestedArgs() throws IOException {
		IElement element = ElementTools.parseElement(
				"<certificate alias='a1'><file>/x.cer</file><opt k='v'/><opt k='w'/></certificate>");

		IArgs args = new ElementArgsAdapter(element);

		assertEquals("a1", args.get("alias"));
		assertEquals("/x.cer", args.get("file"));
		List<?> opts = assertInstanceOf(List.class, args.get("opt"));
		assertEquals("w", ((IArgs) opts.get(1)).get("k"));
	}
}
