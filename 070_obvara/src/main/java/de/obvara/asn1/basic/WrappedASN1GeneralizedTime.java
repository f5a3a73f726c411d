/*
 * Wraps a GeneralizedTime; stringValue is the raw time text from getTime, while getDate parses it,
 * printing the stack trace and returning null when parsing fails.
 */
package de.obvara.asn1.basic;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class WrappedASN1GeneralizedTime extends WrappedASN1Primitive {

	public WrappedASN1GeneralizedTime(ASN1GeneralizedTime derObject) {
		super(derObject);
	}

	@Override
	public String stringValue() {
		return getTime();
	}

	public String getTime() {
		return ((ASN1GeneralizedTime) derGetObject()).getTime();
	}

	public Date getDate() {
		try {
			return ((ASN1GeneralizedTime) derGetObject()).getDate();
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

}
