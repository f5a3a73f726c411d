package de.obvara.tools.dom;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for W3C DOM trees.
 * <p>
 * Child lookups look at the direct child elements only and compare local names (the node name
 * without prefix if the tree was not built namespace aware).
 */
public class DOMTools {

	/**
	 * Create an element and append it to <code>parent</code> (an element or a document).
	 */
	static public Element createChild(Node parent, String namespaceURI, String prefix, String localName) {
		Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element result = createElement(document, namespaceURI, prefix, localName);
		parent.appendChild(result);
		return result;
	}

	/**
	 * An id derived from <code>id</code> by appending "-" and <code>suffix</code>; a new id for
	 * <code>suffix</code> if <code>id</code> is empty.
	 */
	static public String createDerivedId(String id, String suffix) {
		if (id == null || id.isEmpty()) {
			return createId(suffix);
		}
		return id + "-" + suffix; //$NON-NLS-1$
	}

	/**
	 * Create a (not appended) element in the namespace, named "prefix:localName" if a prefix is
	 * given.
	 */
	static public Element createElement(Document document, String namespaceURI, String prefix, String localName) {
		String qualifiedName = prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName; //$NON-NLS-1$
		return document.createElementNS(namespaceURI, qualifiedName);
	}

	/**
	 * A new unique XML id (an NCName) starting with <code>prefix</code>.
	 */
	static public String createId(String prefix) {
		return prefix + "-" + UUID.randomUUID(); //$NON-NLS-1$
	}

	/**
	 * A document builder factory that refuses DTDs and external entities.
	 */
	static public DocumentBuilderFactory createSecureDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * The first child element, or null.
	 */
	static public Element getElementFirst(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * The first child element named <code>localName</code> (in any namespace), or null.
	 */
	static public Element getElementFirst(Element parent, String localName) {
		List<Element> elements = getElements(parent, null, localName);
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * The first child element in the namespace named <code>localName</code>, or null.
	 */
	static public Element getElementFirst(Element parent, String namespaceURI, String localName) {
		List<Element> elements = getElements(parent, namespaceURI, localName);
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * The last child element in the namespace named <code>localName</code>, or null.
	 */
	static public Element getElementLast(Element parent, String namespaceURI, String localName) {
		List<Element> elements = getElements(parent, namespaceURI, localName);
		return elements.isEmpty() ? null : elements.get(elements.size() - 1);
	}

	/**
	 * The child elements named <code>localName</code> (in any namespace).
	 */
	static public List<Element> getElements(Element parent, String localName) {
		return getElements(parent, null, localName);
	}

	static protected List<Element> getElements(Element parent, String namespaceURI, String localName) {
		List<Element> result = new ArrayList<>();
		if (parent == null) {
			return result;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(getLocalName(node))
					&& (namespaceURI == null || namespaceURI.equals(node.getNamespaceURI()))) {
				result.add((Element) node);
			}
		}
		return result;
	}

	static protected String getLocalName(Node node) {
		if (node.getLocalName() != null) {
			return node.getLocalName();
		}
		String name = node.getNodeName();
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	/**
	 * The first node selected by the XPath expression from <code>context</code>, or null.
	 */
	static public Node selectNode(String expression, NamespaceContext namespaces, Node context)
			throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		if (namespaces != null) {
			xpath.setNamespaceContext(namespaces);
		}
		return (Node) xpath.evaluate(expression, context, XPathConstants.NODE);
	}

	private DOMTools() {
		super();
	}
}
