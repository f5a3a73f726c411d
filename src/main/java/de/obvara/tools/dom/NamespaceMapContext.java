/*
 * Prefix bindings live in the inherited HashMap, so later put calls change what XPath resolution
 * sees. The reserved xml and xmlns prefixes always resolve to their fixed URIs, whatever the map
 * holds, and unknown prefixes resolve to the null-namespace URI. Reverse lookups scan every entry;
 * because HashMap has no order, getPrefix returns any one of several prefixes bound to the same
 * URI.
 */
package de.obvara.tools.dom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A map from namespace prefix to namespace URI that serves as {@link NamespaceContext}, e.g. for
 * XPath expressions.
 */
public class NamespaceMapContext extends HashMap<String, String> implements NamespaceContext {

	private static final long serialVersionUID = 1L;

	public NamespaceMapContext(Map<String, String> namespaces) {
		super();
		if (namespaces != null) {
			putAll(namespaces);
		}
	}

	public String getNamespaceURI(String prefix) {
		if (prefix == null) {
			// NamespaceContext requires an IllegalArgumentException for a null prefix.
			throw new IllegalArgumentException("prefix must not be null"); //$NON-NLS-1$
		}
		if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		}
		String result = get(prefix);
		return result == null ? XMLConstants.NULL_NS_URI : result;
	}

	public String getPrefix(String namespaceURI) {
		Iterator<String> it = getPrefixes(namespaceURI);
		return it.hasNext() ? it.next() : null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		List<String> result = new ArrayList<>();
		for (Map.Entry<String, String> entry : entrySet()) {
			if (entry.getValue() != null && entry.getValue().equals(namespaceURI)) {
				result.add(entry.getKey());
			}
		}
		return result.iterator();
	}
}
