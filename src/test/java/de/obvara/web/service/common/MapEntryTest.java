package de.obvara.web.service.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/**
 * Declared entries stay undefined until a value is put; the map travels through JAXB as a list of
 * name/value entries.
 */
class MapEntryTest {

	@Test
	void declaredEntriesAreUndefinedUntilPut() {
		Map map = new Map();
		map.add("first"); //$NON-NLS-1$
		// the first unnamed entry takes the declared name
		map.declare("a"); //$NON-NLS-1$
		assertEquals("first", map.get("a")); //$NON-NLS-1$ //$NON-NLS-2$
		map.declare("b"); //$NON-NLS-1$
		assertFalse(map.isDefined("b")); //$NON-NLS-1$
		assertNull(map.get(1));
		assertEquals("x", map.get("b", "x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		map.put("b", null); //$NON-NLS-1$
		assertTrue(map.isDefined("b")); //$NON-NLS-1$
		map.undefine("a"); //$NON-NLS-1$
		assertFalse(map.isDefined(0));
		assertEquals(2, map.size());
	}

	@Test
	void jaxbRoundTrip() throws Exception {
		Map map = new Map();
		map.put("name", "value"); //$NON-NLS-1$ //$NON-NLS-2$
		JAXBContext context = JAXBContext.newInstance(Map.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(new JAXBElement<Map>(new QName("map"), Map.class, map), xml); //$NON-NLS-1$
		Map read = context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())), Map.class)
				.getValue();
		assertEquals("value", read.get("name"), xml.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
