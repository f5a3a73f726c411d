/*
 * Each adapter holds only the wrapped DOM element and builds new adapters and attribute snapshots
 * on every call, so two adapters of one element are distinct objects that see the same tree. Child
 * lookups go through DOMTools, which matches by local name in any namespace. New children take
 * this element's namespace and prefix; the indexed and mapped variants make plain children, and
 * isIndexed is always false.
 */
package de.obvara.tools.dom;

import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An infoset {@link IElement} view of a W3C DOM element; changes go to the DOM element.
 * Elements are named by their local name, attributes by their name as written.
 */
public class ElementElementAdapter implements IElement {

	/**
	 * Snapshot of one attribute's name and value at the time attributeIterator ran; later DOM
	 * changes do not show in it.
	 */
	static private class Attribute implements IAttribute {

		final private String name;

		final private String value;

		Attribute(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}
	}

	final private Element element;

	public ElementElementAdapter(Element element) {
		super();
		this.element = element;
	}

	public Iterator<IAttribute> attributeIterator() {
		List<IAttribute> result = new ArrayList<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			// Skips namespace declarations, both prefixed ones such as xmlns:ds and the default
			// xmlns, so only data attributes are listed.
			if (!"xmlns".equals(attr.getPrefix()) && !"xmlns".equals(attr.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
				result.add(new Attribute(attr.getName(), attr.getValue()));
			}
		}
		return result.iterator();
	}

	public String attributeValue(String name, String defaultValue) {
		// hasAttribute is checked first because DOM getAttribute gives an empty string for a
		// missing attribute, which would hide the default.
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	public IElement element(String name) {
		Element result = DOMTools.getElementFirst(element, name);
		return result == null ? null : new ElementElementAdapter(result);
	}

	public Iterator<IElement> elementIterator() {
		List<IElement> result = new ArrayList<>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				result.add(new ElementElementAdapter((Element) node));
			}
		}
		return result.iterator();
	}

	public Iterator<IElement> elementIterator(String name) {
		List<IElement> result = new ArrayList<>();
		for (Element child : DOMTools.getElements(element, name)) {
			result.add(new ElementElementAdapter(child));
		}
		return result.iterator();
	}

	public String getName() {
		return DOMTools.getLocalName(element);
	}

	public IElement getParent() {
		Node parent = element.getParentNode();
		return parent instanceof Element ? new ElementElementAdapter((Element) parent) : null;
	}

	public String getText() {
		StringBuilder result = new StringBuilder();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				result.append(node.getNodeValue());
			}
		}
		// Text and CDATA children are joined in order and trimmed, so " a " and "b" give "a b"; no
		// text or only whitespace gives null.
		String text = result.toString().trim();
		return text.isEmpty() ? null : text;
	}

	public boolean isIndexed() {
		return false;
	}

	public IElement newElement(String name) {
		Element child = DOMTools.createChild(element, element.getNamespaceURI(), element.getPrefix(), name);
		return new ElementElementAdapter(child);
	}

	public IElement newElementIndexed(String name) {
		return newElement(name);
	}

	public IElement newElementMapped(String name) {
		return newElement(name);
	}

	public void removeAttribute(String name) {
		element.removeAttribute(name);
	}

	public void setAttributeValue(String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	public void setName(String name) {
		// renameNode keeps the namespace URI and any prefix, so renaming ds:Old to New gives
		// ds:New.
		element.getOwnerDocument().renameNode(element, element.getNamespaceURI(),
				element.getPrefix() == null ? name : element.getPrefix() + ":" + name); //$NON-NLS-1$
	}

	public void setText(String text) {
		for (Node node = element.getFirstChild(); node != null;) {
			// next is read before removal because a detached node no longer has a next sibling.
			Node next = node.getNextSibling();
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				element.removeChild(node);
			}
			node = next;
		}
		if (text != null) {
			// The new text goes before the first remaining child, so child elements keep their
			// order after it.
			element.insertBefore(element.getOwnerDocument().createTextNode(text), element.getFirstChild());
		}
	}
}
