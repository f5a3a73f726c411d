/*
 * Reads the ETSI qualified-certificate limit-value attribute, a sequence of currency, amount and
 * exponent. The limit is amount times ten to the exponent, formatted with two decimals and
 * followed by the currency. Each getter parses the first attribute value again through myValue.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1PrintableString;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.currency.Iso4217;

import java.text.NumberFormat;

import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;

public class ISISMTTQcEuLimitValue extends AbstractSingleValueAttribute {
	/**
	 * The Format for values
	 */
	private static NumberFormat CURRENCY_FORMAT = null;

	static {
		CURRENCY_FORMAT = NumberFormat.getInstance();
		CURRENCY_FORMAT.setMinimumIntegerDigits(1);
		CURRENCY_FORMAT.setMinimumFractionDigits(2);
		CURRENCY_FORMAT.setMaximumFractionDigits(2);
	}

	/**
	 * The OID is taken from BouncyCastle's ETSI qualified-certificate identifiers rather than
	 * written out.
	 */
	public static final String OID = ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue
			.getId();

	public ISISMTTQcEuLimitValue(Attribute attribute) {
		super(attribute);
	}

	/**
	 * The amount is element 1 of the sequence and must be an INTEGER.
	 */
	public int getAmount() {
		return ((WrappedASN1Integer) myValue().get(1)).getIntValue();
	}

	/**
	 * Element 0 is either an alphabetic PrintableString code or an INTEGER numeric code. The
	 * numeric code is mapped to its alphabetic form through Iso4217.
	 */
	public String getCurrency() {
		WrappedASN1Object obj = myValue().get(0);
		if (obj.isPrintableString()) {
			return ((WrappedASN1PrintableString) obj).getString();
		}
		return Iso4217
				.Numeric2Alphabetic(((WrappedASN1Integer) obj).getIntValue());
	}

	/**
	 * The exponent is element 2 of the sequence and must be an INTEGER.
	 */
	public int getExponent() {
		return ((WrappedASN1Integer) myValue().get(2)).getIntValue();
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTQcEuLimitValue.Label"); //$NON-NLS-1$
	}

	/**
	 * For amount 25 and exponent -1, this gives 25 times 0.1, or 2.5, printed as "2.50" plus the
	 * currency.
	 */
	public double getLimit() {
		return getAmount() * Math.pow(10, getExponent());
	}

	@Override
	public String getStringValue() {
		return ISISMTTQcEuLimitValue.CURRENCY_FORMAT.format(getLimit())
				+ " " + getCurrency(); //$NON-NLS-1$
	}

	/**
	 * Every index gives the same text, because only the first attribute value is ever read.
	 */
	@Override
	public String getStringValue(int index) {
		return getStringValue();
	}

	/**
	 * @return the first value
	 */
	protected WrappedASN1Sequence myValue() {
		// The value is wrapped again on each call; nothing is cached between getters.
		return (WrappedASN1Sequence) WrappedASN1Object.create(getAttribute().getAttrValue(0));
	}

}
