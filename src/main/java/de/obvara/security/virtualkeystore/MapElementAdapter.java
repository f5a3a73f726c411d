package de.obvara.security.virtualkeystore;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a properties element (entry children with key and value attributes, as the
 * {@link VirtualKeyStoreSerializer} writes them) into a map. Writing is left to the serializer.
 */
public class MapElementAdapter extends XmlAdapter<Object, Map<String, String>> {

	@Override
	public Object marshal(Map<String, String> map) throws Exception {
		return null;
	}

	@Override
	public Map<String, String> unmarshal(Object node) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		for (Node child = ((Element) node).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "entry".equals(child.getLocalName() == null ? child.getNodeName()
					: child.getLocalName())) {
				Element entry = (Element) child;
				result.put(entry.getAttribute("key"), entry.getAttribute("value"));
			}
		}
		return result;
	}

}
