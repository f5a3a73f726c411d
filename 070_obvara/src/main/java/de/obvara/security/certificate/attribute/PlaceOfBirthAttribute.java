/*
 * Reads the place-of-birth attribute (OID 1.3.6.1.5.5.7.9.2) as one DirectoryString value and
 * shows it with a localized label.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;

public class PlaceOfBirthAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.6.1.5.5.7.9.2"; //$NON-NLS-1$

	public PlaceOfBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("PlaceOfBirthAttribute.Label"); //$NON-NLS-1$
	}

	/**
	 * Only the first value is used. It is wrapped and then typed as a DirectoryString to get plain
	 * text.
	 */
	@Override
	public String getStringValue() {
		WrappedASN1Object attrValue = WrappedASN1Object.create(getAttribute().getAttrValue(0));
		return DirectoryString.FACTORY.createTyped(attrValue).getString();
	}
}
