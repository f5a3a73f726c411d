/*
 * Reads the gender attribute (OID 1.3.6.1.5.5.7.9.3) as one value and shows it with a localized
 * label.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1PrintableString;
import de.obvara.asn1.common.Attribute;

public class GenderAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.6.1.5.5.7.9.3"; //$NON-NLS-1$

	public GenderAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("GenderAttribute.Label"); //$NON-NLS-1$
	}

	/**
	 * Only the first attribute value is read, and it must wrap to a PrintableString or the cast
	 * throws.
	 */
	@Override
	public String getStringValue() {
		return ((WrappedASN1PrintableString) WrappedASN1Object.create(getAttribute().getAttrValue(0)))
				.getString();
	}
}
