package de.obvara.asn1.basic;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.DERUTCTime;

/**
 * Wraps a UTCTime. stringValue returns the raw time string, not a formatted date.
 */
public class WrappedASN1UTCTime extends WrappedASN1Primitive {

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1UTCTime(DERUTCTime derObject) {
		super(derObject);
	}

	/**
	 * @see DERUTCTime#getDate()
	 */
	public Date getDate() {
		// A time string that cannot be parsed gives null rather than an exception, so callers must
		// handle null.
		try {
			return ((DERUTCTime) derGetObject()).getDate();
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @see DERUTCTime#getTime()
	 */
	public String getTime() {
		return ((DERUTCTime) derGetObject()).getTime();
	}

	@Override
	public String stringValue() {
		return getTime();
	}

}
