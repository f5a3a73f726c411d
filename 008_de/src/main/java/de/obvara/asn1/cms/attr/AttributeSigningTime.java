/*
 * Holds a signing time as value 0 of an attribute with type ID, encoded as GeneralizedTime or
 * UTCTime depending on which setTime overload was used. getTime checks the encoding and converts
 * with the matching BouncyCastle class to a Date.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.exception.TunnelingException;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.x509.Time;

/**
 * AttributeSigningTime as specified in RFC 5652
 * 
 * <p>
 * 
 * <pre>
 * id-signingTime OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9 5}
 * SigningTime  ::= Time
 *  					-- imported from [RFC 5280]}
 * </pre>
 * 
 */
public class AttributeSigningTime extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeSigningTime> {
	}

	static public final String ID = "1.2.840.113549.1.9.5"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeSigningTime() {
		super();
	}

	public Date getTime() {
		ASN1ValueHolder valueHolder = getAttrValue(0);
		if (valueHolder == null) {
			return null;
		}
		// A ParseException from GeneralizedTime is rethrown wrapped in TunnelingException, so
		// getTime declares no checked exception.
		if (isGeneralizedTime()) {
			ASN1GeneralizedTime time = ASN1GeneralizedTime.getInstance(valueHolder.toASN1Primitive());
			try {
				return time.getDate();
			} catch (ParseException e) {
				throw new TunnelingException(e);
			}
		}
		ASN1UTCTime time = ASN1UTCTime.getInstance(valueHolder.toASN1Primitive());
		if (time == null) {
			return null;
		}
		// A UTCTime is passed through Time to obtain its Date.
		Time bcTime = Time.getInstance(time);
		if (bcTime == null) {
			return null;
		}
		return bcTime.getDate();
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public boolean isGeneralizedTime() {
		return ASN1Tools.isInstanceOf(getAttrValue(0), ASN1GeneralizedTime.class);
	}

	public boolean isUTCTime() {
		// Defined as the negation of isGeneralizedTime, so any value that is not GeneralizedTime
		// reports true.
		return !ASN1Tools.isInstanceOf(getAttrValue(0), ASN1GeneralizedTime.class);
	}

	public void setTime(ASN1GeneralizedTime time) {
		setAttrValue(0, time);
	}

	/**
	 * Choosing this overload stores UTCTime, which changes the branch getTime takes.
	 */
	public void setTime(ASN1UTCTime time) {
		setAttrValue(0, time);
	}
}
