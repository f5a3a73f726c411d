package de.obvara.security.method.xml.spec;

import java.util.List;
import java.util.function.Supplier;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XAdES (ETSI EN 319 132) baseline structure: the JAXB object factories of XAdES 1.3.2 and
 * 1.4.1, and suppliers of the container elements below QualifyingProperties. A container
 * supplier looks the element up below its parent when asked and creates it (in schema order) if
 * it is missing, so an empty container is never written.
 */
public class XAdESBaseline {

	public static final String NS_XADES_132 = "http://uri.etsi.org/01903/v1.3.2#";

	public static final String NS_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";

	public static final org.etsi.uri._01903.v1_3.ObjectFactory OF_1_3 = new org.etsi.uri._01903.v1_3.ObjectFactory();

	public static final org.etsi.uri._01903.v1_4.ObjectFactory OF_1_4 = new org.etsi.uri._01903.v1_4.ObjectFactory();

	public static final String QUALIFYING_PROPERTIES = "QualifyingProperties";

	public static final String SIGNED_PROPERTIES = "SignedProperties";

	public static final String SIGNED_SIGNATURE_PROPERTIES = "SignedSignatureProperties";

	public static final String SIGNED_DATA_OBJECT_PROPERTIES = "SignedDataObjectProperties";

	public static final String UNSIGNED_PROPERTIES = "UnsignedProperties";

	public static final String UNSIGNED_SIGNATURE_PROPERTIES = "UnsignedSignatureProperties";

	public static final String UNSIGNED_DATA_OBJECT_PROPERTIES = "UnsignedDataObjectProperties";

	/**
	 * The child element of parent in the XAdES namespace with the local name; created if missing.
	 * A new element gets the prefix of parent, the id (if given) as Id attribute and is placed
	 * before the first existing sibling named in followers.
	 */
	protected static Element getOrCreateChild(Element parent, String localName, String id, List<String> followers) {
		Element existing = null;
		Node before = null;
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE || !NS_XADES_132.equals(child.getNamespaceURI())) {
				continue;
			}
			if (localName.equals(child.getLocalName())) {
				existing = (Element) child;
				break;
			}
			if (before == null && followers.contains(child.getLocalName())) {
				before = child;
			}
		}
		if (existing != null) {
			return existing;
		}
		String prefix = parent.getPrefix();
		String qualifiedName = prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
		Element element = parent.getOwnerDocument().createElementNS(NS_XADES_132, qualifiedName);
		if (id != null) {
			element.setAttributeNS(null, "Id", id);
			element.setIdAttributeNS(null, "Id", true);
		}
		parent.insertBefore(element, before);
		return element;
	}

	protected static Supplier<Element> getChildSupplier(Supplier<Element> parentSupplier, String localName, String id,
			List<String> followers) {
		return () -> getOrCreateChild(parentSupplier.get(), localName, id, followers);
	}

	/**
	 * The QualifyingProperties element of the signature element (inside one of its ds:Object
	 * elements).
	 *
	 * @throws IllegalStateException
	 *             if the signature has none
	 */
	public static Supplier<Element> getQualifyingPropertiesSupplier(Supplier<Element> signatureSupplier) {
		return () -> {
			Element signature = signatureSupplier.get();
			NodeList objects = signature.getElementsByTagNameNS(NS_XMLDSIG, "Object");
			for (int i = 0; i < objects.getLength(); i++) {
				Element object = (Element) objects.item(i);
				if (object.getParentNode() != signature) {
					continue;
				}
				NodeList children = object.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);
					if (child.getNodeType() == Node.ELEMENT_NODE && NS_XADES_132.equals(child.getNamespaceURI())
							&& QUALIFYING_PROPERTIES.equals(child.getLocalName())) {
						return (Element) child;
					}
				}
			}
			throw new IllegalStateException("signature without XAdES QualifyingProperties");
		};
	}

	public static Supplier<Element> getSignedDataObjectPropertiesSupplier(Supplier<Element> signedPropertiesSupplier,
			String id) {
		return getChildSupplier(signedPropertiesSupplier, SIGNED_DATA_OBJECT_PROPERTIES, id, List.of());
	}

	public static Supplier<Element> getSignedPropertiesSupplier(Supplier<Element> qualifyingPropertiesSupplier,
			String id) {
		return getChildSupplier(qualifyingPropertiesSupplier, SIGNED_PROPERTIES, id, List.of(UNSIGNED_PROPERTIES));
	}

	public static Supplier<Element> getSignedSignaturePropertiesSupplier(Supplier<Element> signedPropertiesSupplier,
			String id) {
		return getChildSupplier(signedPropertiesSupplier, SIGNED_SIGNATURE_PROPERTIES, id,
				List.of(SIGNED_DATA_OBJECT_PROPERTIES));
	}

	public static Supplier<Element> getUnsignedDataObjectPropertiesSupplier(
			Supplier<Element> unsignedPropertiesSupplier, String id) {
		return getChildSupplier(unsignedPropertiesSupplier, UNSIGNED_DATA_OBJECT_PROPERTIES, id, List.of());
	}

	public static Supplier<Element> getUnsignedPropertiesSupplier(Supplier<Element> qualifyingPropertiesSupplier,
			String id) {
		return getChildSupplier(qualifyingPropertiesSupplier, UNSIGNED_PROPERTIES, id, List.of());
	}

	public static Supplier<Element> getUnsignedSignaturePropertiesSupplier(
			Supplier<Element> unsignedPropertiesSupplier, String id) {
		return getChildSupplier(unsignedPropertiesSupplier, UNSIGNED_SIGNATURE_PROPERTIES, id,
				List.of(UNSIGNED_DATA_OBJECT_PROPERTIES));
	}

	private XAdESBaseline() {
	}
}
