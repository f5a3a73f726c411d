/*
 * Exposes the attribute with the OID below as a multi-valued attribute, decoding any requested
 * value as a DirectoryString for display.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;

public class AdditionalInformationAttribute extends AbstractMultivalueAttribute {
	/**
	 * The object identifier of this attribute.
	 */
	public static final String OID = "1.3.36.8.3.15"; //$NON-NLS-1$

	public AdditionalInformationAttribute(Attribute attribute) {
		super(attribute);
	}

	/**
	 * @see de.obvara.security.certificate.IX509Attribute#getLabel()
	 */
	@Override
	public String getLabel() {
		return Msg.getString("AdditionalInformationAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue(int pos) {
		// Decodes only the value at pos and builds new wrapper objects on every call.
		WrappedASN1Object asn1Value = WrappedASN1Object.create(getAttribute().getAttrValue(pos));
		return DirectoryString.FACTORY.createTyped(asn1Value).getString();
	}
}
