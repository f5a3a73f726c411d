package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;

/**
 * From rfc3739:
 * <p/>
 * <pre>
 * id-at-postalAddress OBJECT IDENTIFIER ::= { id-at 16 }
 *        PostalAddress ::= SEQUENCE SIZE (1..ub-pds-physical-address-lines) OF
 *                              DirectoryString { ub-pds-parameter-length }
 * </pre>
 */
public class PostalAddressAttribute extends AbstractSingleValueAttribute {

	public static String OID = "2.5.4.16"; //$NON-NLS-1$

	public PostalAddressAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("PostalAddressAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		WrappedASN1Object attrValue = WrappedASN1Object.create(getAttribute().getAttrValue(0));
		// In the form above each DirectoryString is one line.
		if (attrValue.isSequence()) {
			WrappedASN1Sequence lines = (WrappedASN1Sequence) attrValue;
			StringBuilder value = new StringBuilder();
			for (int i = 0; i < lines.size(); i++) {
				if (i > 0) {
					value.append('\n');
				}
				value.append(DirectoryString.FACTORY.createTyped(lines.get(i)).getString());
			}
			return value.toString();
		}
		// Otherwise lines are joined by '$' in a single string. For example, "Main St 1$Town"
		// becomes two lines. A '$' with no preceding character, at the very start, is kept.
		String value = DirectoryString.FACTORY.createTyped(attrValue)
				.getString();
		// unescaped '$' separates address lines
		value = value.replaceAll("([^\\\\])\\$", "$1\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
	}

}
