package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;

/**
 * An attribute wrapper for the common name attribute ("Inhaber" / "Uniquely
 * identifies the certificate owner ").
 * 
 */
public class CommonNameAttribute extends AbstractSingleValueAttribute {
	/**
	 * The object identifier of this attribute.
	 */
	public static String OID = "2.5.4.3"; //$NON-NLS-1$

	public CommonNameAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("CommonNameAttribute.Label"); //$NON-NLS-1$
	}

	/**
	 * Only the first attribute value (index 0) is read, and it must decode as a DirectoryString.
	 */
	@Override
	public String getStringValue() {
		WrappedASN1Object asn1Value = WrappedASN1Object.create(getAttribute().getAttrValue(0));
		return DirectoryString.FACTORY.createTyped(asn1Value).getString();
	}
}
