package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1GeneralizedTime;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.exception.TunnelingException;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.x509.Time;

public class AttributeSigningTime extends Attribute {
	public static final String ID = "1.2.840.113549.1.9.5";

	public static final AttributeSigningTime.Factory FACTORY = new AttributeSigningTime.Factory();

	public static class Factory extends ASN1Based.Factory<AttributeSigningTime> {

		public Factory() {
			super(AttributeSigningTime.class);
		}

		public AttributeSigningTime createTyped(WrappedASN1Object defaultObject) {
			return (AttributeSigningTime) create(defaultObject);
		}

	}

	public AttributeSigningTime() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

	public AttributeSigningTime(DERUTCTime time) {
		this();
		setTime(time);
	}

	public AttributeSigningTime(WrappedASN1Sequence seq) {
		super(seq);
	}

	/**
	 * Returns null when no value is set. A GeneralizedTime is parsed directly, and a
	 * ParseException is rethrown inside a TunnelingException. Any other value is read as UTCTime
	 * and converted to a Date through Time.
	 */
	public Date getTime() {
		// the value is a CHOICE of UTCTime or GeneralizedTime
		WrappedASN1Object value = WrappedASN1Object.create(getAttrValue(0));
		if (value == null) {
			return null;
		}

		if (isGeneralizedTime()) {
			ASN1GeneralizedTime t = ASN1GeneralizedTime.getInstance(value.derEncodeObject().toASN1Primitive());
			try {
				return t.getDate();
			} catch (ParseException e) {
				throw new TunnelingException(e);
			}
		}
		// The wrapper is re-encoded to DER so Bouncy Castle can parse it; a null from either
		// lookup is returned as null, not thrown.
		ASN1UTCTime t = ASN1UTCTime.getInstance(value.derEncodeObject().toASN1Primitive());
		if (t == null) {
			return null;
		}
		Time time = Time.getInstance(t);
		if (time == null) {
			return null;
		}
		return time.getDate();
	}

	/**
	 * Report whether <code>this</code> is GeneralizedTime
	 * 
	 * @return Whether <code>this</code> is GeneralizedTime
	 */
	public boolean isGeneralizedTime() {
		WrappedASN1Object value = WrappedASN1Object.create(getAttrValue(0));
		if (value == null) {
			return false;
		}

		return value instanceof WrappedASN1GeneralizedTime;
	}

	/**
	 * Report whether <code>this</code> is UTCTime
	 * 
	 * @return Whether <code>this</code> is UTCTime
	 */
	public boolean isUTCTime() {
		WrappedASN1Object value = WrappedASN1Object.create(getAttrValue(0));
		if (value == null) {
			return false;
		}

		// Anything that is not GeneralizedTime counts as UTCTime, so this and isGeneralizedTime
		// never both hold; both are false only when no value is set.
		return !(value instanceof WrappedASN1GeneralizedTime);
	}

	/**
	 * Set the {@link DERGeneralizedTime} this signature is generated.
	 * 
	 * @param time
	 *            The {@link DERGeneralizedTime} to set
	 */
	public void setTime(DERGeneralizedTime time) {
		setAttrValue(0, WrappedASN1Object.create(time));
	}

	/**
	 * Set the {@link DERUTCTime} this signature is generated.
	 * 
	 * @param time
	 *            The {@link DERUTCTime} to set
	 */
	public void setTime(DERUTCTime time) {
		setAttrValue(0, WrappedASN1Object.create(time));
	}

}
