/*
 * Turns the ISIS-MTT declaration-of-majority attribute into localized text. The first value is a
 * tagged object, and its tag number picks which form to read. Tag 0 carries a minimum age, tag 1 a
 * full-age or minor flag with a date, and any other tag a date of birth. Each form ends in a Msg
 * message with the value filled in.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Boolean;
import de.obvara.asn1.basic.WrappedASN1GeneralizedTime;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1PrintableString;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.basic.WrappedASN1TaggedObject;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.tools.DERTools;

import java.text.DateFormat;
import java.util.Date;

/**
 * 
 * From ISIS-MTT standard.
 */
public class ISISMTTDeclarationOfMajority extends
		AbstractSingleValueAttribute {

	public static final String OID = "1.3.36.8.3.5"; //$NON-NLS-1$

	/**
	 * The DateFormat for <i>DateOfBirth</i> attributes.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateInstance();

	public ISISMTTDeclarationOfMajority(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTDeclarationOfMajority.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// The first value must wrap to a tagged object; the inner value is then read according to
		// the tag.
		WrappedASN1TaggedObject taggedObject = (WrappedASN1TaggedObject) WrappedASN1Object.create(getAttribute().getAttrValue(0));
		WrappedASN1Object asn1Object = taggedObject.getValue();
		switch (taggedObject.getTagNo()) {
		// The age may come as an INTEGER or as an OCTET STRING that decodes to exactly one
		// integer. Anything else leaves the value null.
		case 0: {
			String value = null;
			if (asn1Object instanceof WrappedASN1Integer) {
				value = ((WrappedASN1Integer) asn1Object).stringValue();
			} else if (asn1Object instanceof WrappedASN1OctetString) {
				int[] ints = DERTools
						.toIntArray(((WrappedASN1OctetString) asn1Object)
								.getOctets());
				if (ints != null && ints.length == 1) {
					value = String.valueOf(ints[0]);
				}
			}
			// An unreadable age still yields the message, with "???" in place of the number.
			if (value == null) {
				value = "???";
			}
			return Msg.getString(
					"ISISMTTDeclarationOfMajority.ValueNotYoungerThan", //$NON-NLS-1$
					value);
		}
		case 1: {
			// The sequence holds either just the date, which means full age, or a BOOLEAN flag
			// followed by the date. For example, (FALSE, "20000101") selects the minor-age
			// message.
			WrappedASN1Sequence dateSequence = (WrappedASN1Sequence) asn1Object;
			boolean fullAge = false;
			String date = null;
			if (dateSequence.size() == 1) {
				fullAge = true;
				date = ((WrappedASN1PrintableString) dateSequence
						.get(0)).getString();
			} else {
				fullAge = ((WrappedASN1Boolean) dateSequence.get(0))
						.isTrue();
				date = ((WrappedASN1PrintableString) dateSequence
						.get(1)).getString();
			}
			if (fullAge) {
				return Msg
						.getString(
								"ISISMTTDeclarationOfMajority.ValueFullAgeAt", date); //$NON-NLS-1$
			} else {
				return Msg
						.getString(
								"ISISMTTDeclarationOfMajority.ValueMinorAgeAt", date); //$NON-NLS-1$
			}
		}
		// Every tag other than 0 and 1 is treated as a GeneralizedTime date of birth; a different
		// inner type makes the cast throw.
		default: {
			Date value = ((WrappedASN1GeneralizedTime) asn1Object)
					.getDate();
			// The shared static DateFormat is cloned before each use because DateFormat instances
			// keep mutable state.
			String dateString = ((DateFormat) DATE_FORMAT.clone()).format(value);
			return Msg.getString(
					"ISISMTTDeclarationOfMajority.ValueDateOfBirth", //$NON-NLS-1$
					dateString);
		}
		}
	}

}
