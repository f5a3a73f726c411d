/*
 * Builds a document, saves it through a FileLocator and parses it back. Special characters in
 * attributes survive escaping, an attribute set to null is not written, text and element order are
 * kept and parsed children know their parent. The locator points into the subdirectory "sub",
 * which does not exist yet, so saving also creates it. A second test checks that a document with a
 * DOCTYPE declaration is refused.
 */
package de.obvara.tools.infoset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentToolsTest {

	@TempDir
	Path dir;

	@Test
	void saveAndParseKeepElementsAttributesAndText() throws IOException {
		IElement root = ElementFactory.get().createElement("crl");
		root.setAttributeValue("name", "a & <b>");
		// Setting null leaves no attribute; after parsing, the lookup falls back to the default
		// null.
		root.setAttributeValue("removed", null);
		IElement first = root.newElement("remoteAccess");
		first.setAttributeValue("type", "HTTP");
		first.setText("http://x/y.crl");
		root.newElement("remoteAccess").setAttributeValue("type", "LDAP");
		IDocument document = ElementFactory.get().createDocument();
		document.setRootElement(root);
		FileLocator locator = new FileLocator(new File(dir.toFile(), "sub/crl.xml"));

		DocumentTools.save(document, locator);
		IElement parsed = DocumentTools.parse(locator).getRootElement();

		assertEquals("crl", parsed.getName());
		assertEquals("a & <b>", parsed.attributeValue("name", null));
		assertNull(parsed.attributeValue("removed", null));
		Iterator<IElement> it = parsed.elementIterator("remoteAccess");
		IElement parsedFirst = it.next();
		assertEquals("HTTP", parsedFirst.attributeValue("type", null));
		assertEquals("http://x/y.crl", parsedFirst.getText());
		assertEquals(parsed, parsedFirst.getParent());
		assertEquals("LDAP", it.next().attributeValue("type", null));
	}

	@Test
	void parseRefusesDoctype() {
		// The DOCTYPE declares an external entity used in the body; parse must throw IOException
		// rather than return a document.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><a>&e;</a>";
		assertThrows(IOException.class,
				() -> DocumentTools.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
	}
}
