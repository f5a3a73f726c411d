/*
 * Converts between IElement trees and XML through the JDK DOM. Parsing builds a DOM document
 * first, then toElement walks it recursively into CommonElements. Writing goes the other way:
 * fromElement builds a DOM tree, and a Transformer serializes it. Both directions share
 * createDocumentBuilderFactory. The locator variants open and close the stream; the stream
 * variants leave it open.
 */
package de.obvara.tools.infoset;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and writes {@link IDocument}s as XML.
 * <p>
 * Elements map to XML elements, attributes to XML attributes (their values written as strings)
 * and the text to the element's text content. Parsed elements are all mapped (not indexed).
 */
public class DocumentTools {

	/**
	 * Attributes with a null value are skipped, and the text is appended before all child
	 * elements, so mixed content comes back with its text first. A name that is not a valid XML
	 * name makes createElement throw a DOMException.
	 */
	static protected Element fromElement(Document document, IElement element) {
		Element result = document.createElement(element.getName());
		for (Iterator<IAttribute> it = element.attributeIterator(); it.hasNext();) {
			IAttribute attribute = it.next();
			if (attribute.getValue() != null) {
				result.setAttribute(attribute.getName(), String.valueOf(attribute.getValue()));
			}
		}
		if (element.getText() != null) {
			result.appendChild(document.createTextNode(element.getText()));
		}
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			result.appendChild(fromElement(document, it.next()));
		}
		return result;
	}

	/**
	 * Parse the XML from the locator.
	 */
	static public IDocument parse(ILocator locator) throws IOException {
		// Try-with-resources closes the locator's stream even when parsing fails.
		try (InputStream is = locator.getInputStream()) {
			return parse(is);
		}
	}

	/**
	 * Parse XML from a stream; the stream is not closed.
	 */
	static public IDocument parse(InputStream is) throws IOException {
		try {
			DocumentBuilder builder = createDocumentBuilderFactory().newDocumentBuilder();
			// report errors by exception only, not on the console
			builder.setErrorHandler(new DefaultHandler());
			Document document = builder.parse(is);
			// The document object comes from ElementFactory, while every element in it is a
			// CommonElement built by toElement.
			IDocument result = ElementFactory.get().createDocument();
			result.setRootElement(toElement(document.getDocumentElement(), null));
			return result;
		} catch (ParserConfigurationException | SAXException e) {
			// Both configuration and syntax errors become an IOException that carries the original
			// as its cause, so callers handle a single exception type.
			throw new IOException("can't parse xml (" + e.getMessage() + ")", e);
		}
	}

	static protected DocumentBuilderFactory createDocumentBuilderFactory()
			throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		// With secure processing on and doctype declarations rejected, any input containing a
		// DOCTYPE fails with a SAXException; XInclude and entity expansion are turned off as well.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * Write the document as XML to the locator.
	 */
	static public void save(IDocument document, ILocator locator) throws IOException {
		try (OutputStream os = locator.getOutputStream()) {
			write(document, os);
		}
	}

	static protected IElement toElement(Element domElement, CommonElement parent) {
		CommonElement result;
		// A null parent marks the root, which is created standalone; each other element goes
		// through addElement, so its parent link is set.
		if (parent == null) {
			result = new CommonElement(domElement.getNodeName());
		} else {
			result = parent.addElement(domElement.getNodeName(), false);
		}
		NamedNodeMap attributes = domElement.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			result.setAttributeValue(attr.getName(), attr.getValue());
		}
		// Text and CDATA pieces between child elements are joined and then trimmed: "<a> x <b/> y
		// </a>" gives the text "x  y". Comments and processing instructions are dropped.
		StringBuilder text = new StringBuilder();
		NodeList nodes = domElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				toElement((Element) node, result);
			} else if (node.getNodeType() == Node.TEXT_NODE
					|| node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
		}
		String trimmed = text.toString().trim();
		// Whitespace-only content leaves the text null rather than empty.
		if (!trimmed.isEmpty()) {
			result.setText(trimmed);
		}
		return result;
	}

	/**
	 * Write the document as indented UTF-8 XML; the stream is not closed.
	 */
	static public void write(IDocument document, OutputStream os) throws IOException {
		try {
			Document domDocument = createDocumentBuilderFactory().newDocumentBuilder().newDocument();
			domDocument.appendChild(fromElement(domDocument, document.getRootElement()));
			// Secure processing is enabled on the transformer as well as on the parser.
			TransformerFactory factory = TransformerFactory.newDefaultInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This property sets the indent width to two spaces on transformers that recognize it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(domDocument), new StreamResult(os));
		} catch (ParserConfigurationException | TransformerException | org.w3c.dom.DOMException e) {
			throw new IOException("can't write xml (" + e.getMessage() + ")", e);
		}
	}

	/**
	 * The private constructor prevents instances, since every method is static.
	 */
	private DocumentTools() {
		super();
	}
}
