package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;

/**
 * From rfc3739:
 * <p/>
 * <pre>
 * id-at-givenName OBJECT IDENTIFIER ::= { id-at 42 }
 *        GivenName ::= DirectoryString { ub-name }
 * </pre>
 */
public class GivenNameAttribute extends AbstractSingleValueAttribute {

	public static String OID = "2.5.4.42"; //$NON-NLS-1$

	public GivenNameAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("GivenNameAttribute.Label"); //$NON-NLS-1$
	}

	/**
	 * Only the first value is used. It is wrapped first and then typed as a DirectoryString, so
	 * any of that type's string forms gives plain text.
	 */
	@Override
	public String getStringValue() {
		WrappedASN1Object attrValue = WrappedASN1Object.create(getAttribute().getAttrValue(0));
		return DirectoryString.FACTORY.createTyped(attrValue).getString();
	}
}
