/*
 * Checks the XAdESBaseline suppliers against a hand-built DOM in which a Signature holds an
 * Object, then QualifyingProperties, then an UnsignedProperties child. Each supplier is built on
 * the supplier above it, so the test walks down from the signature to QualifyingProperties, then
 * SignedProperties, then its two child containers. It asserts that existing elements are reused,
 * that new ones are inserted ahead of later siblings, and that a second get returns the same node.
 * A second test shows that a signature without QualifyingProperties makes the lookup throw.
 */
package de.obvara.security.method.xml.spec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The container elements below QualifyingProperties are found or created in schema order.
 */
class XAdESBaselineTest {

	private static Element element(Document document, String namespace, String name) {
		return document.createElementNS(namespace, name);
	}

	@Test
	void containersAreCreatedOnceInSchemaOrder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The document is namespace-aware to match the createElementNS calls that build every
		// element here.
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element signature = element(document, XAdESBaseline.NS_XMLDSIG, "ds:Signature");
		document.appendChild(signature);
		Element object = element(document, XAdESBaseline.NS_XMLDSIG, "ds:Object");
		signature.appendChild(object);
		Element qualifying = element(document, XAdESBaseline.NS_XADES_132, "xades:QualifyingProperties");
		object.appendChild(qualifying);
		// UnsignedProperties already exists, so a SignedProperties created later must go in front
		// of it, which the firstChild check below confirms.
		qualifying.appendChild(element(document, XAdESBaseline.NS_XADES_132, "xades:UnsignedProperties"));

		Supplier<Element> qualifyingSupplier = XAdESBaseline.getQualifyingPropertiesSupplier(() -> signature);
		assertSame(qualifying, qualifyingSupplier.get());
		Supplier<Element> signedProperties = XAdESBaseline.getSignedPropertiesSupplier(qualifyingSupplier, "sp-1");
		Element signed = signedProperties.get();
		assertSame(signed, qualifying.getFirstChild());
		assertEquals("xades:SignedProperties", signed.getTagName());
		// DOM getElementById only finds elements whose attribute is registered as an ID, so this
		// shows the supplier marks "sp-1" as an ID and does not just set it as a plain attribute.
		assertSame(signed, document.getElementById("sp-1"));
		// A second get returns the same element instead of appending a duplicate.
		assertSame(signed, signedProperties.get());

		Element dataObject = XAdESBaseline.getSignedDataObjectPropertiesSupplier(signedProperties, null).get();
		Element signatureProperties = XAdESBaseline.getSignedSignaturePropertiesSupplier(signedProperties, null).get();
		// SignedDataObjectProperties was requested first, yet SignedSignatureProperties ends up
		// first and the data object last, so placement follows schema order rather than call
		// order.
		assertSame(signatureProperties, signed.getFirstChild());
		assertSame(dataObject, signed.getLastChild());
	}

	@Test
	void signatureWithoutQualifyingPropertiesFails() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element signature = element(document, XAdESBaseline.NS_XMLDSIG, "ds:Signature");
		document.appendChild(signature);
		// There is no ds:Object at all here, and the test accepts only an IllegalStateException
		// from the lookup.
		assertThrows(IllegalStateException.class,
				() -> XAdESBaseline.getQualifyingPropertiesSupplier(() -> signature).get());
	}
}
