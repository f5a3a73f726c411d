/*
 * Checks XMLDocumentType in two ways. Through the shared DocumentOutlet, a registered type is
 * picked for a .xml locator and yields a namespace-aware DOM. Used directly, it refuses malformed
 * content and a document type declaration, both with IOException.
 */
package de.obvara.document.type.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * XML documents as the validator opens a report a client hands in: found by extension in the
 * document outlet, parsed namespace aware, a document type declaration refused.
 */
class XMLDocumentTypeTest {

	private static ByteArrayLocator locator(String name, String text) {
		return new ByteArrayLocator(text.getBytes(StandardCharsets.UTF_8), name);
	}

	@Test
	void reportIsOpenedByItsExtension() throws IOException {
		XMLDocumentType type = new XMLDocumentType();
		// DocumentOutlet.get() is shared state; registering here and clearing in finally keeps
		// other tests from seeing this type.
		DocumentOutlet.get().registerDocumentType(type);
		try {
			IDocument<?> document = DocumentTools.createFromLocator(locator("report.xml",
					"<vr:ValidationReport xmlns:vr=\"http://uri.etsi.org/19102/v1.2.1#\"/>"), null);
			assertSame(type, document.getType());
			Document dom = (Document) document.getImpl();
			// Namespace URI and local name are only filled in when the parser is namespace aware;
			// a plain DOM parser gives null for both.
			assertEquals("http://uri.etsi.org/19102/v1.2.1#", dom.getDocumentElement().getNamespaceURI());
			assertEquals("ValidationReport", dom.getDocumentElement().getLocalName());
		} finally {
			DocumentOutlet.get().clear();
		}
	}

	@Test
	void malformedContentAndDoctypesAreRefused() {
		XMLDocumentType type = new XMLDocumentType();
		assertThrows(IOException.class, () -> type.createFromLocator(locator("a.xml", "<open>"), null));
		// Apart from the declaration the document is well-formed, so the IOException comes from
		// the doctype with its external entity.
		assertThrows(IOException.class, () -> type.createFromLocator(
				locator("b.xml", "<!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>"), null));
	}

}
