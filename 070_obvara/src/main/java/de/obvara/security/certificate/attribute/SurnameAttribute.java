/*
 * Surname attribute holding a single value that is decoded as a directory string and shown as its
 * text.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;

public class SurnameAttribute extends AbstractSingleValueAttribute {

	/**
	 * X509AttributeFactory reads this public static field reflectively to map the OID to this
	 * class.
	 */
	static public String OID = "2.5.4.4";

	public SurnameAttribute(Attribute impl) {
		super(impl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.certificate.IX509Attribute#getLabel()
	 */
	@Override
	public String getLabel() {
		return Msg.getString("SurnameAttribute.Label");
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
		// Only value 0 is read, and it is decoded again on each call.
		WrappedASN1Object valueObject = WrappedASN1Object.create(getAttribute().getAttrValue(0));
		return DirectoryString.FACTORY.createTyped(valueObject).getString();
	}

}
