package de.obvara.asn1.x509;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1GeneralizedTime;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1UTCTime;

import java.util.Date;

import org.bouncycastle.asn1.DERGeneralizedTime;

/**
 * Definition of certificate validity time.
 * 
 * <pre>
 * Time ::= CHOICE {
 *   utcTime        UTCTime, 
 *   generalTime    GeneralizedTime
 * }
 * </pre>
 */
public class Time extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(Time.class);
		}

		public Time createTyped(WrappedASN1Object object) {
			return (Time) create(object);
		}
	}

	static public final Time.Factory FACTORY = new Time.Factory();

	/**
	 * A new Time object that encodes the given {@link Date} in a
	 * GeneralizedTime element.
	 * 
	 * @param date
	 *            The {@link Date} to encode
	 */
	public Time(Date date) {
		// Always encodes as GeneralizedTime, never UTCTime.
		super(new WrappedASN1GeneralizedTime(new DERGeneralizedTime(date)));
	}

	public Time(WrappedASN1GeneralizedTime wrappedObject) {
		super(wrappedObject);
	}

	public Time(WrappedASN1UTCTime wrappedObject) {
		super(wrappedObject);
	}

	/**
	 * Returns the date encoded in this object
	 * 
	 * @return the encoded date
	 */
	public Date getTime() {
		// Both CHOICE alternatives are read, so UTCTime values decode too.
		if (getWrappedObject() instanceof WrappedASN1GeneralizedTime) {
			return ((WrappedASN1GeneralizedTime) getWrappedObject()).getDate();
		} else if (getWrappedObject() instanceof WrappedASN1UTCTime) {
			return ((WrappedASN1UTCTime) getWrappedObject()).getDate();
		} else {
			// should not happen
			return null;
		}
	}

	/**
	 * Sets the date encoded in this object
	 * 
	 * @param date
	 *            the date to encode
	 */
	public void setTime(Date date) {
		// Replaces the wrapped object, so a UTCTime value becomes GeneralizedTime after this call.
		setWrappedObject(new WrappedASN1GeneralizedTime(
				new DERGeneralizedTime(date)));
	}

}
