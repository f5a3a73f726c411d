/*
 * Checks that XMLSerializationTools.serialize turns the SAX events of an XMLSerializer into UTF-8
 * XML text. Character data is escaped and attributes are written. The schema name from
 * getSchemaLocation appears as a no-namespace schema location, and an attribute given a null value
 * is left out.
 */
package de.obvara.tools.serialize.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.serialize.SerializationContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

class XMLSerializationToolsTest {

	/**
	 * Writes a store element with a "type" attribute and an alias child that holds the object's
	 * string form.
	 */
	static class Serializer extends XMLSerializer {

		Serializer() {
			super(new SerializationContext(), true);
		}

		@Override
		protected String getSchemaLocation() {
			return "store.xsd";
		}

		@Override
		public void serialize(Object object, ContentHandler contentHandler) throws SAXException, IOException {
			AttributesImpl attrs = new AttributesImpl();
			addAttribute(attrs, "type", "t");
			// A null value means "skipped" must not appear in the output.
			addAttribute(attrs, "skipped", null);
			doStartElement(contentHandler, "store", attrs);
			doStartElement(contentHandler, "alias", ATTRS_EMPTY);
			doCharacters(contentHandler, String.valueOf(object));
			doEndElement(contentHandler, "alias");
			doEndElement(contentHandler, "store");
		}
	}

	@Test
	void writesSaxEventsAsXml() throws IOException {
		String xml = new String(XMLSerializationTools.serialize(new Serializer(), "a<b"), StandardCharsets.UTF_8);
		// The "<" in "a<b" must be written as an entity inside the alias element.
		assertTrue(xml.contains("<alias>a&lt;b</alias>"), xml);
		assertTrue(xml.contains("type=\"t\""), xml);
		assertTrue(xml.contains("xsi:noNamespaceSchemaLocation=\"store.xsd\""), xml);
		assertTrue(!xml.contains("skipped"), xml);
	}
}
