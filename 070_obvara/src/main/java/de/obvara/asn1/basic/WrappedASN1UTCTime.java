/*
 * Wraps an ASN.1 UTCTime, exposing it either as a Date or as the time string that stringValue
 * returns.
 */
package de.obvara.asn1.basic;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1UTCTime;

public class WrappedASN1UTCTime extends WrappedASN1Primitive {

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1UTCTime(ASN1UTCTime derObject) {
		super(derObject);
	}

	/**
	 * @see ASN1UTCTime#getDate()
	 */
	public Date getDate() {
		// A time that cannot be parsed prints its stack trace and returns null, so callers must
		// handle null.
		try {
			return ((ASN1UTCTime) derGetObject()).getDate();
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @see ASN1UTCTime#getTime()
	 */
	public String getTime() {
		return ((ASN1UTCTime) derGetObject()).getTime();
	}

	@Override
	public String stringValue() {
		return getTime();
	}

}
