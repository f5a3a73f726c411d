/*
 * Wraps an X.509 Time value, which may be a UTCTime or a GeneralizedTime. Fresh instances from the
 * factory start as a UTCTime holding the current time from DateEnvironment. setTime always stores
 * a GeneralizedTime, while getTime reads back either form and returns null for any other type or
 * for a value that fails to parse.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.date.DateEnvironment;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1UTCTime;

@SuppressWarnings("serial")
public class Time extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<Time> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return ASN1ValueHolder.create(new ASN1UTCTime(DateEnvironment.get()
					.now()));
		}
	};

	public static final Factory FACTORY = new Factory();

	public static Time create(Date date) {
		// createNew gives a holder to overwrite, so the factory's default time is replaced by
		// date.
		Time result = FACTORY.createNew();
		result.setTime(date);
		return result;
	}

	public Time() {
		super();
	}

	public Time(Date date) {
		super();
		// setTime writes through getValueHolder, so a scalar holder has to be installed before it
		// is called.
		setValueHolder(new ASN1ScalarHolder());
		setTime(date);
	}

	public Date getTime() {
		try {
			ASN1Primitive primitive = toASN1Primitive();
			if (primitive instanceof ASN1GeneralizedTime) {
				return ((ASN1GeneralizedTime) primitive).getDate();
			} else if (primitive instanceof ASN1UTCTime) {
				return ((ASN1UTCTime) primitive).getDate();
			}
			return null;
		} catch (ParseException e) {
			return null;
		}
	}

	public void setTime(Date value) {
		// GeneralizedTime is written whatever the year, so a value first read as UTCTime is stored
		// as GeneralizedTime after any set.
		ASN1GeneralizedTime derGeneralizedTime = new ASN1GeneralizedTime(value);
		getValueHolder().setValue(derGeneralizedTime);
	}

}
