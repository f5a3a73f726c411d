/*
 * Reads the date-of-birth attribute (OID 1.3.6.1.5.5.7.9.1) from its first value as a
 * GeneralizedTime and shows it with a localized label.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1GeneralizedTime;
import de.obvara.asn1.common.Attribute;

import java.text.DateFormat;
import java.util.Date;

public class DateOfBirthAttribute extends AbstractSingleValueAttribute {

	public static String OID = "1.3.6.1.5.5.7.9.1"; //$NON-NLS-1$

	public DateOfBirthAttribute(Attribute attribute) {
		super(attribute);
	}

	/**
	 * The first value must wrap to a GeneralizedTime; any other type makes the cast throw.
	 */
	public Date getDate() {
		return ((WrappedASN1GeneralizedTime) WrappedASN1Object.create(getAttribute().getAttrValue(0))).getDate();
	}

	@Override
	public String getLabel() {
		return Msg.getString("DateOfBirthAttribute.Label"); //$NON-NLS-1$
	}

	/**
	 * A new formatter with FULL date and time styles in the default locale is made on each call,
	 * so the output text depends on the JVM locale.
	 */
	@Override
	public String getStringValue() {
		return DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL).format(getDate());
	}
}
