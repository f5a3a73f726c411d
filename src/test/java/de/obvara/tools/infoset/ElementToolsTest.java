/*
 * Covers ElementTools. Typed getters read an attribute or a child's text and fall back to
 * defaults, and dotted paths lead through child elements to an attribute. Further tests convert
 * between Java maps or lists and elements, create objects from a "class" attribute using the
 * configure and serialize hooks, and merge one element into another.
 */
package de.obvara.tools.infoset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ElementToolsTest {

	/**
	 * createObject calls configure, which reads only id; size is set afterwards by setProperties
	 * through setSize; serialize writes back only id.
	 */
	public static class Configured implements IElementConfigurable, IElementSerializable {

		String id;

		int size;

		public void configure(IElement element) throws ConfigurationException {
			id = ElementTools.getString(element, "id", null);
		}

		public void serialize(IElement element) {
			element.setAttributeValue("id", id);
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	@Test
	void typedValuesFromAttributesChildTextAndPaths() throws IOException {
		IElement element = ElementTools.parseElement(
				"<d enabled='TRUE' count='x' offset='12'><name>n1</name><a><b serial='42'/></a></d>");
		// "TRUE" is read regardless of case, and the unparseable "x" falls back to 7.
		assertTrue(ElementTools.getBool(element, "enabled", false));
		assertEquals(7, ElementTools.getInt(element, "count", 7));
		assertEquals(12L, ElementTools.getLong(element, "offset", 0));
		// <d> has no "name" attribute, so the text of the child <name> is used; a null element
		// simply gives the default.
		assertEquals("n1", ElementTools.getString(element, "name", null));
		assertEquals("dflt", ElementTools.getString(null, "name", "dflt"));
		// In "a.b.serial" the leading names are child elements and the last one is the attribute;
		// a missing element "c" gives the default.
		assertEquals("42", ElementTools.getPathString(element, "a.b.serial", null));
		assertEquals("none", ElementTools.getPathString(element, "a.c.serial", "none"));
		// getPathElement takes its names as separate arguments; a missing "x" gives null.
		assertEquals("b", ElementTools.getPathElement(element, "a", "b").getName());
		assertNull(ElementTools.getPathElement(element, "x", "b"));
	}

	@Test
	void putObjectAndToJavaDeepRoundTrip() throws Exception {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("s", "v");
		map.put("list", Arrays.asList("a", "b"));
		map.put("nested", Map.of("k", 1));
		IElement element = ElementFactory.get().createElement("root");
		// A map becomes a non-indexed element and the list inside it an indexed child, as the next
		// asserts show.
		ElementTools.putObject(element, "props", map);

		IElement props = element.element("props");
		assertFalse(props.isIndexed());
		assertTrue(props.element("list").isIndexed());
		// Reading back yields strings for scalars: the Integer 1 returns as "1".
		assertEquals(Map.of("s", "v", "list", List.of("a", "b"), "nested", Map.of("k", "1")),
				ElementTools.toJavaDeep(props));
	}

	@Test
	void toJavaDeepCollectsRepeatedChildren() throws IOException {
		IElement element = ElementTools.parseElement("<r a='1'><c>x</c><c>y</c><d/></r>");
		// The repeated <c> collect into a list, the empty <d/> becomes an empty map, and attribute
		// a becomes an entry.
		assertEquals(Map.of("a", "1", "c", List.of("x", "y"), "d", Map.of()), ElementTools.toJavaDeep(element));
	}

	@Test
	void createObjectFromClassAttributeAndSerializeBack() throws Exception {
		IElement element = ElementTools.parseElement(
				"<x class='" + Configured.class.getName() + "' id='i1' size='3'/>");
		// The class attribute picks Configured even though only Object is requested; configure
		// sets id but not size, which is why setProperties is needed to get size 3.
		Configured created = (Configured) ElementTools.createObject(element, Object.class, null);
		assertEquals("i1", created.id);
		ElementTools.setProperties(created, element, null);
		assertEquals(3, created.size);

		IElement parent = ElementFactory.get().createElement("p");
		// serialize writes a child named "x", which is then created again with Configured.class as
		// the requested type.
		ElementTools.serialize(created, parent, "x");
		Configured copy = ElementTools.createObject(parent.element("x"), Configured.class, null);
		assertEquals("i1", copy.id);
	}

	@Test
	void createObjectErrors() throws Exception {
		// A null element gives null; no class attribute for an interface type, a class not
		// implementing the requested type, and an unknown class all throw ObjectCreationException.
		assertNull(ElementTools.createObject(null, Runnable.class, null));
		assertThrows(ObjectCreationException.class,
				() -> ElementTools.createObject(ElementTools.parseElement("<x/>"), Runnable.class, null));
		assertThrows(ObjectCreationException.class, () -> ElementTools
				.createObject(ElementTools.parseElement("<x class='java.lang.String'/>"), Runnable.class, null));
		assertThrows(ObjectCreationException.class, () -> ElementTools
				.createObject(ElementTools.parseElement("<x class='no.such.Clazz'/>"), Object.class, null));
	}

	@Test
	void getObjectConvertsAttributesOrCreatesChildren() throws Exception {
		IElement element = ElementTools.parseElement(
				"<w n='5'><conf class='" + Configured.class.getName() + "' id='c'/><plain k='v'/></w>");
		// Attribute n is converted to Integer, a child with a class attribute is created as an
		// object, and a child without one becomes a map of its attributes when Object is
		// requested.
		assertEquals(5, ElementTools.getObject(element, "n", Integer.class));
		assertEquals("c", ElementTools.getObject(element, "conf", Configured.class).id);
		assertEquals(Map.of("k", "v"), ElementTools.getObject(element, "plain", Object.class));
		assertNull(ElementTools.getObject(element, "missing", Object.class));
		// The same map-like child cannot become an Integer, so creation fails.
		assertThrows(ObjectCreationException.class, () -> ElementTools.getObject(element, "plain", Integer.class));
	}

	@Test
	void copyMergesSingleChildrenAndAppendsRepeated() throws IOException {
		IElement target = ElementTools.parseElement("<t a='1'><s x='1'/><r/></t>");
		IElement source = ElementTools.parseElement("<t a='2' b='3'><s y='2'/><r/><r/></t>");
		// Source attributes overwrite (a=2) or add (b=3); the single child s is merged attribute
		// by attribute, keeping x and adding y; repeated r children are appended, giving 1 + 2 =
		// 3.
		ElementTools.copy(target, source);
		assertEquals("2", target.attributeValue("a", null));
		assertEquals("3", target.attributeValue("b", null));
		IElement s = target.element("s");
		assertEquals("1", s.attributeValue("x", null));
		assertEquals("2", s.attributeValue("y", null));
		assertEquals(3, ElementTools.count(target, "r"));
	}
}
