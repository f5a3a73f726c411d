/*
 * Reads and writes the two GeneralizedTime fields of a signing period by their position in the
 * underlying sequence holder. notBefore is always at index 0 and the optional notAfter at index 1.
 * The getters convert to java.util.Date, log a warning and return null when the time cannot be
 * parsed.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

/**
 * 
 * <pre>
 *                SigningPeriod ::= SEQUENCE {
 *                notBefore        GeneralizedTime,
 *                notAfter         GeneralizedTime OPTIONAL}
 * </pre>
 * 
 */
public class SigningPeriod extends ASN1Based {

	/**
	 * The shared package logger, used here only to report times that fail to parse.
	 */
	private static final Logger Log = PACKAGE.Log;

	static public class Factory extends ASN1Based.Factory<SigningPeriod> {
	}

	public static final SigningPeriod.Factory FACTORY = new SigningPeriod.Factory();

	/**
	 * 
	 * @return The date the signature is not valid anymore.
	 */
	public Date getNotAfter() {
		// notAfter is optional and can only follow notBefore, so a one-element sequence means it
		// is absent.
		if (this.size() < 2) {
			return null;
		}
		ASN1ValueHolder child = getValueHolder().getChild(1);
		ASN1GeneralizedTime generalizedTime = ASN1GeneralizedTime
				.getInstance(child.toASN1Primitive());
		try {
			return generalizedTime.getDate();
		} catch (ParseException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 
	 * @return The date the signature is valid starting.
	 */
	public Date getNotBefore() {
		ASN1ValueHolder child = getValueHolder().getChild(0);
		ASN1GeneralizedTime generalizedTime = ASN1GeneralizedTime
				.getInstance(child.toASN1Primitive());
		try {
			return generalizedTime.getDate();
		} catch (ParseException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	public void setNotAfter(Date date) {
		// Replaces index 1 with setChild and never inserts, unlike the set-or-insert logic of
		// TSTInfo's optional fields.
		getValueHolder().setChild(1, new ASN1GeneralizedTime(date));
	}

	public void setNotBefore(Date date) {
		getValueHolder().setChild(0, new ASN1GeneralizedTime(date));
	}

}
