/*
 * Wraps a parsed XML document that holds XML-DSig Signature elements and builds one entry per
 * Signature element, wherever it sits in the document. A container comes either from an already
 * parsed Document or from a locator whose stream is parsed with a namespace-aware builder.
 * getSignatureContainer caches containers per signature locator in an attribute map stored on the
 * signed data object, so repeated lookups reuse one parse. The static factories are created lazily
 * and shared by all instances. When no locator was set, getLocator serializes the DOM once and
 * keeps the resulting bytes.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorByReference;
import de.obvara.tools.xml.TransformerTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.jcp.xml.dsig.internal.dom.ISXMLDSigRI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLSignatureContainer extends AbstractSignatureContainer<XMLSignatureEntry> {

	/**
	 * Key for the map from signature locator to container that is stored on signed data objects
	 * that support attributes.
	 */
	static private final Attribute ATTR_SIGNATURECONTAINERS = new Attribute(
			"signatureContainers");

	private static final Logger Log = LoggerFactory
			.getLogger(XMLSignatureContainer.class);

	private static XMLSignatureFactory xmlSignatureFactory = null;
	/**
	 * Published only after it is fully configured, so other threads never see a factory without
	 * namespace awareness.
	 */
	private static volatile DocumentBuilderFactory documentBuilderFactory = null;

	public static XMLSignatureContainer createXMLSignatureContainer(
			Document document) {
		// Matching by namespace and local name finds Signature elements with any prefix and at any
		// depth, in document order.
		NodeList signatureNodeList = document.getElementsByTagNameNS(
				"http://www.w3.org/2000/09/xmldsig#", "Signature");
		// The Id attributes of the signatures' elements (ds:Object, xades:SignedProperties) are
		// known as IDs, so same-document references ("#id") resolve in a parsed document.
		for (int i = 0; i < signatureNodeList.getLength(); i++) {
			registerIds((Element) signatureNodeList.item(i));
		}

		XMLSignatureContainer container = new XMLSignatureContainer(document,
				signatureNodeList);
		return container;
	}

	public static XMLSignatureContainer createXMLSignatureContainer(
			ILocator locator) throws IOException {
		Document document = null;
		try (InputStream is = locator.getInputStream();) {
			document = newDocumentBuilder().parse(is);
		} catch (ParserConfigurationException | SAXException e) {
			// Parser configuration and SAX errors become an IOException with the original cause
			// kept, so callers handle a single exception type.
			throw new IOException(e.getLocalizedMessage(), e);
		}
		XMLSignatureContainer container = createXMLSignatureContainer(document);
		// Set after construction so that getTypedName and getBaseURI use this locator, and
		// getLocator returns it instead of reserializing the DOM.
		container.setLocator(locator);
		return container;
	}

	@SuppressWarnings("unchecked")
	public static XMLSignatureContainer getSignatureContainer(Object signedData,
			ILocator signatureLocator) throws IOException {
		XMLSignatureContainer container = null;
		Map<ILocator, XMLSignatureContainer> containers = null;
		// Caching applies only to IAttributeSupport data; for any other object every call parses a
		// fresh container.
		if (signedData instanceof IAttributeSupport) {
			containers = (Map<ILocator, XMLSignatureContainer>) ((IAttributeSupport) signedData)
					.getAttribute(ATTR_SIGNATURECONTAINERS);
			if (containers == null) {
				containers = new HashMap<>();
				((IAttributeSupport) signedData).setAttribute(
						ATTR_SIGNATURECONTAINERS, containers);
			} else {
				// The cached lookup relies on equals and hashCode of the ILocator used as the key.
				container = containers.get(signatureLocator);
			}
		}
		if (container == null) {
			// the signature document !
			container = XMLSignatureContainer
					.createXMLSignatureContainer(signatureLocator);
			if (signedData instanceof ILocatorSupport) {
				// A signature locator that differs from the signed data's own locator means the
				// signature sits in a separate document, so the container gets a reference locator
				// back to the signed data. When they are equal, no external locator is set.
				if (!signatureLocator
						.equals(((ILocatorSupport) signedData).getLocator())) {
					ILocator signedDataLocator = new LocatorByReference(
							(ILocatorSupport) signedData);
					container.setExternalSignedDataLocator(
							signedDataLocator);
				}
			}
			// containers is null when signedData does not support attributes, so nothing is
			// cached.
			if (containers != null) {
				containers.put(signatureLocator, container);
			}
		}
		return container;
	}

	/**
	 * Depth-first recursive walk that marks each unqualified "Id" attribute as a DOM ID, so
	 * getElementById can find it. Namespaced attributes named Id are left alone. The recursion is
	 * as deep as the element nesting.
	 */
	private static void registerIds(Element element) {
		if (element.hasAttributeNS(null, "Id")) { //$NON-NLS-1$
			element.setIdAttributeNS(null, "Id", true); //$NON-NLS-1$
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				registerIds((Element) child);
			}
		}
	}

	public static XMLSignatureFactory getXmlSignatureFactory() {
		if (xmlSignatureFactory == null) {
			// The ISXMLDSigRI provider is passed in explicitly rather than found through the
			// default provider lookup.
			xmlSignatureFactory = XMLSignatureFactory.getInstance("DOM",
					new ISXMLDSigRI());
		}
		return xmlSignatureFactory;
	}

	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		if (documentBuilderFactory == null) {
			// Namespace awareness is needed for getElementsByTagNameNS to match the ds namespace.
			// Each call still returns a new builder, because DocumentBuilder instances are not
			// meant to be shared across threads.
			DocumentBuilderFactory factory = DOMTools.createSecureDocumentBuilderFactory();
			factory.setNamespaceAware(true);
			documentBuilderFactory = factory;
		}
		return documentBuilderFactory.newDocumentBuilder();
	}

	/**
	 * Locator of the data that a detached signature covers; null unless set.
	 */
	private ILocator externalSignedDataLocator;

	/**
	 * Where the document came from; null until it is set or until getLocator creates it.
	 */
	private ILocator locator;

	/**
	 * Explicit override that takes precedence over the locator URI in getBaseURI.
	 */
	private String baseURI;

	private final List<XMLSignatureEntry> signatureEntries;

	private boolean detached = false;

	private final Document xmlDocument;

	protected XMLSignatureContainer(Document document,
			NodeList signatureNodeList) {
		super(document);
		this.xmlDocument = document;
		// Entries are built once here, so Signature elements added to the DOM later never get
		// entries.
		this.signatureEntries = createSignatureEntries(signatureNodeList);
	}

	/**
	 * Return <code>true</code> if any signature in this container contains
	 * &lt;ds:manifest> elements (referenced objects).
	 *
	 * @return Return <code>true</code> if any signature in this container
	 *         contains &lt;ds:manifest> elements (referenced objects)
	 */
	public boolean containsManifests() {
		for (XMLSignatureEntry entry : getEntries()) {
			if (entry.containsManifests()) {
				return true;
			}
		}
		return false;
	}

	protected XMLSignatureEntry createEntry(Element element) {
		// Runs from the constructor through createSignatureEntries, so an override cannot yet rely
		// on its own subclass's fields being initialized.
		return new XMLSignatureEntry(this, element);
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	protected List<XMLSignatureEntry> createSignatureEntries(
			NodeList signatureNodeList) {
		List<XMLSignatureEntry> result = new ArrayList<XMLSignatureEntry>(
				signatureNodeList.getLength());
		for (int i = 0; i < signatureNodeList.getLength(); i++) {
			Element element = (Element) signatureNodeList.item(i);
			result.add(createEntry(element));
		}
		return result;
	}

	public String getBaseURI() {
		// Order: the explicit baseURI first, then the locator's URI string, otherwise null.
		// getLocator is not called here, so no serialization happens.
		if (baseURI != null) {
			return baseURI;
		}
		if (locator != null) {
			URI uri = locator.toURI();
			if (uri != null) {
				return uri.toString();
			}
		}
		return null;
	}

	public String getContentType() {
		return "text/xml";
	}

	public List<XMLSignatureEntry> getEntries() {
		// Returns a copy, so callers cannot change the entry list, though they share the entry
		// objects.
		return new ArrayList<>(signatureEntries);
	}

	public XMLSignatureEntry getEntry(Node signatureElement) {
		for (XMLSignatureEntry entry : getEntries()) {
			// Compares by identity, so the node must come from this container's own document.
			if (signatureElement == entry.getSignatureElement()) {
				return entry;
			}
		}
		return null;
	}

	public ILocator getExternalSignedDataLocator() {
		return externalSignedDataLocator;
	}

	public ILocator getLocator() {
		if (locator == null) {
			// The serialized bytes are a snapshot taken on the first call, and later DOM edits are
			// not reflected. getTypedName runs while locator is still null, so the name is
			// "signature.xmldsig".
			byte[] transformedDocument = getTransformedDocument();
			locator = new ByteArrayLocator(transformedDocument,
					getTypedName());
		}
		return locator;
	}

	private byte[] getTransformedDocument() {
		try {
			Transformer transformer = TransformerTools
					.createSecureTransformerFactory().newTransformer();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(xmlDocument),
					new StreamResult(out));
			return out.toByteArray();
		} catch (TransformerException e) {
			Log.error("Error serializing xml document:"
					+ e.getLocalizedMessage(), e);
			// Rethrown unchecked, so getLocator declares no exception.
			throw new IllegalStateException("Error serializing xml document:"
					+ e.getLocalizedMessage(), e);
		}
	}

	public String getTypedName() {
		if (locator != null) {
			return locator.getName();
		}
		return "signature.xmldsig";
	}

	public boolean isDetached() {
		return detached;
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	public void setExternalSignedDataLocator(ILocator signedDataLocator) {
		this.externalSignedDataLocator = signedDataLocator;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}
}
