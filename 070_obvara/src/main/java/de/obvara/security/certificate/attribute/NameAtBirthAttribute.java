/*
 * Reads the ISIS-MTT name-at-birth attribute as one DirectoryString value and shows it with a
 * localized label.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;

public class NameAtBirthAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.36.8.3.14"; //$NON-NLS-1$

	public NameAtBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("NameAtBirthAttribute.Label"); //$NON-NLS-1$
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
