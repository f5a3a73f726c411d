/*
 * Reads XAdES qualifying properties from an existing DOM element and exposes them as a map of
 * attribute types. The shared WellKnownAttributes registry translates between type identifiers and
 * slash-separated node paths in both directions. get and contains turn a type into a node path,
 * walk that path below the wrapped element and collect the matching elements. getOIDs goes the
 * other way: it scans the child elements of the signed and unsigned property containers and maps
 * each path back to a type. Decoding the collected elements is left to the decoder registered for
 * the type.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.security.method.xml.attribute.decoder.WellKnownAttributes;
import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A view on the QualifyingProperties element of a XAdES document.
 * 
 */
public class QualifyingProperties implements IAttributeMap {

	/**
	 * Local names of the XAdES container elements; they also serve as segments of the node paths
	 * built with PATH_SEPARATOR, for example SignedProperties/SignedSignatureProperties.
	 */
	public static final String SIGNED_DATA_OBJECT_PROPERTIES = "SignedDataObjectProperties";

	public static final String UNSIGNED_DATA_OBJECT_PROPERTIES = "UnsignedDataObjectProperties";

	public static final String UNSIGNED_PROPERTIES = "UnsignedProperties";

	public static final String PATH_SEPARATOR = "/";

	public static final String SIGNED_PROPERTIES = "SignedProperties";

	public static final String SIGNED_SIGNATURE_PROPERTIES = "SignedSignatureProperties";

	public static final String UNSIGNED_SIGNATURE_PROPERTIES = "UnsignedSignatureProperties";

	/**
	 * Root of every lookup; only the reference is held, so later changes to the DOM show up in
	 * later queries.
	 */
	private final Element qualifyingProperties;

	public QualifyingProperties(Element qualifyingProperties) {
		this.qualifyingProperties = qualifyingProperties;
	}

	/**
	 * True when the node path mapped from the type matches at least one element; it does not check
	 * for a decoder, so get may still return null for a type reported here.
	 */
	public boolean contains(String type) {
		final String nodePath = mapTypeToNodePath(type);
		final List<Element> attributeElements = lookupQualifyingPropertyElements(nodePath);
		return !attributeElements.isEmpty();
	}

	/**
	 * Returns null when the registry has no decoder for the type; otherwise all matching elements
	 * go to the decoder together, so repeated properties reach it as one list.
	 */
	protected IAttribute decodeAttribute(String type,
			List<Element> attributeElements) throws IOException {
		final IAttributeDecoder decoder = WellKnownAttributes.get()
				.lookupDecoder(type);
		if (decoder != null) {
			return decoder.decodeAttribute(attributeElements);
		}
		return null;
	}

	/**
	 * Returns null when nothing matches the mapped path, so an absent property and an undecodable
	 * type both come back as null.
	 */
	@Override
	public IAttribute get(String type) throws IOException {
		final String nodePath = mapTypeToNodePath(type);
		final List<Element> attributeElements = lookupQualifyingPropertyElements(nodePath);
		if (attributeElements.isEmpty()) {
			return null;
		}
		return decodeAttribute(type, attributeElements);
	}

	/**
	 * getElementsByTagNameNS searches all descendants in document order, not only direct children,
	 * so the result is the first match at any depth, or null if there is none.
	 */
	protected Element getElementByTagNameNS(Element parent, String namespaceURI,
			String localName) {
		final NodeList nodeList = parent.getElementsByTagNameNS(namespaceURI,
				localName);
		if (nodeList.getLength() == 0) {
			return null;
		}
		return (Element) nodeList.item(0);
	}

	/**
	 * Union of the signed and unsigned types; a type found in both parts appears once.
	 */
	public Set<String> getOIDs() {
		final Set<String> types = new HashSet<String>();
		types.addAll(getSignedTypes());
		types.addAll(getUnsignedTypes());
		return types;
	}

	/**
	 * Only the first SignedProperties element is scanned, and under it only the first of each
	 * container; a missing level yields fewer or no types instead of an error.
	 */
	protected Set<String> getSignedTypes() {
		final Set<String> types = new HashSet<String>();

		final Element signedProperties = getElementByTagNameNS(
				qualifyingProperties, "http://uri.etsi.org/01903/v1.3.2#", SIGNED_PROPERTIES);
		if (signedProperties != null) {
			Element signedSignatureProperties = getElementByTagNameNS(
					signedProperties, "http://uri.etsi.org/01903/v1.3.2#", SIGNED_SIGNATURE_PROPERTIES);
			if (signedSignatureProperties != null) {
				scanPropertyNodeList(
						signedSignatureProperties.getChildNodes(),
						join(SIGNED_PROPERTIES, SIGNED_SIGNATURE_PROPERTIES),
						types);
			}
			Element signedDataObjectProperties = getElementByTagNameNS(
					signedProperties, "http://uri.etsi.org/01903/v1.3.2#", SIGNED_DATA_OBJECT_PROPERTIES);
			if (signedDataObjectProperties != null) {
				scanPropertyNodeList(
						signedDataObjectProperties.getChildNodes(),
						join(SIGNED_PROPERTIES, SIGNED_DATA_OBJECT_PROPERTIES),
						types);
			}

		}
		return types;
	}

	/**
	 * Mirrors getSignedTypes for the UnsignedProperties branch and its two containers.
	 */
	protected Set<String> getUnsignedTypes() {
		final Set<String> types = new HashSet<String>();

		final Element unsignedProperties = getElementByTagNameNS(
				qualifyingProperties, "http://uri.etsi.org/01903/v1.3.2#", UNSIGNED_PROPERTIES);
		if (unsignedProperties != null) {
			Element unsignedSignatureProperties = getElementByTagNameNS(
					unsignedProperties, "http://uri.etsi.org/01903/v1.3.2#", UNSIGNED_SIGNATURE_PROPERTIES);
			if (unsignedSignatureProperties != null) {
				scanPropertyNodeList(
						unsignedSignatureProperties.getChildNodes(),
						join(UNSIGNED_PROPERTIES, UNSIGNED_SIGNATURE_PROPERTIES),
						types);
			}
			Element unsignedDataObjectProperties = getElementByTagNameNS(
					unsignedProperties, "http://uri.etsi.org/01903/v1.3.2#", UNSIGNED_DATA_OBJECT_PROPERTIES);
			if (unsignedDataObjectProperties != null) {
				scanPropertyNodeList(
						unsignedDataObjectProperties.getChildNodes(),
						join(UNSIGNED_PROPERTIES,
								UNSIGNED_DATA_OBJECT_PROPERTIES), types);
			}

		}
		return types;
	}

	private String join(String parent, String child) {
		return parent + PATH_SEPARATOR + child;
	}

	private Element lookupElement(String nodePath) {
		Element current = qualifyingProperties;
		final String[] pathElements = nodePath.split(PATH_SEPARATOR);
		for (final String path : pathElements) {
			final NodeList subElementNodes = current.getElementsByTagNameNS(
					"http://uri.etsi.org/01903/v1.3.2#", path);
			if (subElementNodes.getLength() <= 0) {
				return null;
			}
			current = (Element) subElementNodes.item(0);
		}
		return current;
	}

	/**
	 * Walks every segment but the last with DOMTools.getElementFirst and returns an empty list as
	 * soon as a step finds nothing. It then collects every XAdES-namespace descendant named by the
	 * last segment. For a path a/b/c it descends to the first a, then to that element's first b,
	 * and returns all c elements below that b in document order.
	 */
	protected List<Element> lookupQualifyingPropertyElements(
			String nodePath) {
		Element current = qualifyingProperties;
		final String[] pathElements = nodePath.split(PATH_SEPARATOR);
		// The bound is length - 1 because the last segment is collected, not descended into.
		for (int i = 0; i < (pathElements.length) - 1; i++) {
			current = DOMTools.getElementFirst(current, pathElements[i]);
			if (current == null) {
				return Collections.emptyList();
			}
		}
		final List<Element> result = new ArrayList<>();
		final NodeList subElementNodes = current.getElementsByTagNameNS(
				"http://uri.etsi.org/01903/v1.3.2#", pathElements[pathElements.length - 1]);
		for (int i = 0; i < subElementNodes.getLength(); i++) {
			result.add((Element) subElementNodes.item(i));
		}
		return result;
	}

	private String mapNodePathToType(String nodePath) {
		return WellKnownAttributes.get().mapNodePath2OID(nodePath);
	}

	public String mapTypeToNodePath(String type) {
		return WellKnownAttributes.get().mapOID2NodePath(type);
	}

	/**
	 * Builds the path prefix/localName for each child node and adds the mapped type. Nodes without
	 * a local name, such as text and whitespace between elements, are skipped.
	 */
	private void scanPropertyNodeList(NodeList nodeList, String pathPrefix,
			Set<String> types) {
		for (int i = 0; i < nodeList.getLength(); i++) {
			final String elementName = nodeList.item(i).getLocalName();
			if (elementName == null) {
				continue;
			}
			types.add(mapNodePathToType(join(pathPrefix, elementName)));
		}
	}

}
