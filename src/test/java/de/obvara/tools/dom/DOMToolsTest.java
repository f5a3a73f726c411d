/*
 * Exercises DOM helpers. A document from the secure builder factory is filled with namespaced
 * children through createChild and then queried by position, by namespace and local name, and by
 * XPath with a prefix-to-namespace map. The second test wraps a plain DOM element in
 * ElementElementAdapter so that ElementTools.createObject can instantiate the class named in its
 * class attribute and let it configure itself from the element.
 */
package de.obvara.tools.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DOMToolsTest {

	static final String NS = "urn:test";

	/**
	 * Built by createObject from the class attribute; configure copies the id attribute and the
	 * vendor child's text, with null for either when absent.
	 */
	public static class Os implements IElementConfigurable {

		String id;

		String vendor;

		public void configure(IElement element) {
			id = element.attributeValue("id", null);
			vendor = ElementTools.getString(element, "vendor", null);
		}
	}

	@Test
	void childLookupAndXPath() throws Exception {
		Document document = DOMTools.createSecureDocumentBuilderFactory().newDocumentBuilder().newDocument();
		Element root = DOMTools.createChild(document, NS, "t", "Root");
		Element first = DOMTools.createChild(root, NS, "t", "Item");
		Element last = DOMTools.createChild(root, NS, "t", "Item");
		// A same-named child in another namespace: the namespace-aware lookups skip it, but
		// getElements by local name counts it, giving 3.
		DOMTools.createChild(root, "urn:other", "o", "Item");

		// Without a name, getElementFirst returns the first element child.
		assertSame(first, DOMTools.getElementFirst(root));
		assertSame(last, DOMTools.getElementLast(root, NS, "Item"));
		assertEquals(3, DOMTools.getElements(root, "Item").size());
		assertNull(DOMTools.getElementFirst(root, NS, "Missing"));
		// The prefix x is bound only through the map; Item[2] selects the second Item in urn:test,
		// because the urn:other child is in another namespace.
		assertSame(last, DOMTools.selectNode("/x:Root/x:Item[2]", new NamespaceMapContext(Map.of("x", NS)), document));
		// A derived id joins base and suffix with a hyphen.
		assertEquals("sig-signedProperties", DOMTools.createDerivedId("sig", "signedProperties"));
	}

	@Test
	void domElementConfiguresThroughInfoset() throws Exception {
		Document document = DOMTools.createSecureDocumentBuilderFactory().newDocumentBuilder().newDocument();
		Element os = document.createElement("operatingSystem");
		// The class attribute names the type that createObject instantiates; Object.class as the
		// expected type accepts any result.
		os.setAttribute("class", Os.class.getName());
		os.setAttribute("id", "starcos");
		os.appendChild(document.createElement("vendor")).setTextContent("G&D");

		Os created = (Os) ElementTools.createObject(new ElementElementAdapter(os), Object.class, null);

		assertEquals("starcos", created.id);
		assertEquals("G&D", created.vendor);
	}
}
