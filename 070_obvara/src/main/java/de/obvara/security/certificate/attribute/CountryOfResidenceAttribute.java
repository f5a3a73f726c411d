/*
 * Reads the country-of-residence attribute (OID 1.3.6.1.5.5.7.9.5) as one value and shows it with
 * a localized label.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1PrintableString;
import de.obvara.asn1.common.Attribute;

public class CountryOfResidenceAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.6.1.5.5.7.9.5"; //$NON-NLS-1$

	public CountryOfResidenceAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("CountryOfResidenceAttribute.Label"); //$NON-NLS-1$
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
