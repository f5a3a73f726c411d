/*
 * Wraps a CMS attribute collection and answers lookups by OID string. A stored attribute is
 * decoded into an IAttribute only when get asks for it, using the decoder registered for that OID
 * in the shared WellKnownAttributes registry. contains only tests presence, and getOIDs walks the
 * collection by index.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.AbstractAttributes;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A map of attributes
 * 
 */
public class AttributeMap implements IAttributeMap {

	final private AbstractAttributes cmsAttributes;

	/**
	 * Create an AttributeMap instance for given CMS collection of
	 * attributes
	 * 
	 * @param cmsAttributes
	 */
	public AttributeMap(AbstractAttributes cmsAttributes) {
		super();
		// The assert only runs when assertions are enabled, so a null collection can still be
		// stored here; later calls would then fail with a NullPointerException.
		assert cmsAttributes != null;
		this.cmsAttributes = cmsAttributes;
	}

	public boolean contains(String oid) {
		return cmsAttributes.get(oid) != null;
	}

	private IAttribute decodeAttribute(String oid, Attribute value)
			throws IOException {
		IAttributeDecoder decoder = WellKnownAttributes.get()
				.lookupDecoder(oid);
		// An OID with no registered decoder yields null, so get returns null both for an absent
		// attribute and for a present but undecodable one; contains tells the two apart.
		if (decoder != null) {
			return decoder.decodeAttribute(value);
		}
		return null;
	}

	public IAttribute get(String oid) throws IOException {
		Attribute cmsAttribute = cmsAttributes.get(oid);
		if (cmsAttribute != null) {
			return decodeAttribute(oid, cmsAttribute);
		}
		return null;
	}

	public Set<String> getOIDs() {
		// Repeated attribute types collapse into one entry, and the set has no defined order.
		Set<String> result = new HashSet<String>();
		for (int i = 0; i < cmsAttributes.size(); i++) {
			result.add(cmsAttributes.get(i).getAttrType());
		}
		return result;
	}
}
