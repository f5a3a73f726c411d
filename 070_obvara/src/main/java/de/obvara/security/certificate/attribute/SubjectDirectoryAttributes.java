/*
 * Wraps the subject directory attributes extension, whose single value decodes to a list of nested
 * attributes. Each nested attribute becomes its typed wrapper through the shared
 * X509AttributeFactory instance, which picks the class by the attribute's OID. Unknown OIDs fall
 * back to UnknownAttribute.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.certificate.IX509Attribute;

/**
 * The subject directory attributes, a single value holding a list of nested
 * attributes.
 */
public class SubjectDirectoryAttributes extends AbstractSingleValueAttribute {

	/**
	 * The OID of this attribute.
	 */
	public static final String OID = "2.5.29.9";

	public SubjectDirectoryAttributes(Attribute impl) {
		super(impl);
	}

	/**
	 * Wraps the nested attribute at the given position, so the index must be within
	 * getAttributesSize().
	 */
	public IX509Attribute getAttribute(int index) {
		Attribute a = getAttributes().get(index);
		return X509AttributeFactory.get().create(a);
	}

	/**
	 * Returns the wrapper for the first nested attribute whose type equals the OID, or null when
	 * none matches.
	 */
	public IX509Attribute getAttribute(String oid) {
		Attributes attrs = getAttributes();
		for (int i = 0; i < attrs.size(); i++) {
			Attribute a = attrs.get(i);
			if (a.getAttrType().equals(oid)) {
				return X509AttributeFactory.get().create(a);
			}
		}
		return null;
	}

	public Attributes getAttributes() {
		// The list is decoded from value 0 anew on each call, so callers looping over it should
		// keep the result.
		WrappedASN1Object valueObject = WrappedASN1Object.create(getAttribute().getAttrValue(0));
		return Attributes.FACTORY.createTyped(valueObject);
	}

	public int getAttributesSize() {
		return getAttributes().size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.certificate.IX509Attribute#getLabel()
	 */
	@Override
	public String getLabel() {
		return Msg.getString("SubjectDirectoryAttributes.Label");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.certificate.attribute.AbstractSingleValueAttribute
	 * #getStringValue()
	 */
	@Override
	public String getStringValue() {
		// Builds one "label: value" line per nested attribute, in list order; an empty list yields
		// an empty string.
		StringBuilder sb = new StringBuilder();
		IX509Attribute[] entries = getX509Attributes();
		for (int i = 0; i < entries.length; i++) {
			IX509Attribute x509Attr = entries[i];
			sb.append(x509Attr.getLabel()).append(": ").append(
					x509Attr.getStringValue()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * @return the {@link IX509Attribute} entries in this SDA Attribute
	 */
	protected IX509Attribute[] getX509Attributes() {
		Attributes attrs = getAttributes();
		// A missing or empty list gives an empty array, so callers can iterate without a null
		// check.
		if (attrs == null || attrs.size() == 0) {
			return new IX509Attribute[0];
		}
		IX509Attribute[] items = new IX509Attribute[attrs.size()];
		for (int i = 0; i < attrs.size(); i++) {
			Attribute a = attrs.get(i);
			IX509Attribute x509Attr = X509AttributeFactory.get().create(a);
			items[i] = x509Attr;
		}
		return items;
	}
}
