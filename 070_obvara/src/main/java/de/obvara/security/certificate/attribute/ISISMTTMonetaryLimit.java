/*
 * Reads the ISIS-MTT monetary-limit attribute through MonetaryLimitSyntax and shows the limit as a
 * formatted amount followed by the currency code.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;

import java.text.NumberFormat;

/**
 * 
 * From ISIS-MTT standard
 * <p/>
 * <pre>
 * o id-Monetary-Limit    OBJECT IDENTIFIER ::= { id-isismtt 3 4 }
 *        Monetary-Limit ::= MonetaryLimitSyntax
 * </pre>
 */
public class ISISMTTMonetaryLimit extends AbstractSingleValueAttribute {

	public static final String OID = "1.3.36.8.3.4"; //$NON-NLS-1$

	/**
	 * The Format for <i>MonetaryLimit</i> attributes.
	 */
	private static NumberFormat CURRENCY_FORMAT = null;

	static {
		// The shared format uses the default locale and always shows exactly two decimal places,
		// with at least one integer digit.
		CURRENCY_FORMAT = NumberFormat.getInstance();
		CURRENCY_FORMAT.setMinimumIntegerDigits(1);
		CURRENCY_FORMAT.setMinimumFractionDigits(2);
		CURRENCY_FORMAT.setMaximumFractionDigits(2);
	}

	public ISISMTTMonetaryLimit(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTMonetaryLimit.Label"); //$NON-NLS-1$
	}

	/**
	 * The first attribute value is wrapped and typed as a currency, amount and exponent sequence.
	 */
	public MonetaryLimitSyntax getMonetaryLimitSyntax() {
		return MonetaryLimitSyntax.FACTORY.createTyped(WrappedASN1Object.create(getAttribute().getAttrValue(0)));
	}

	@Override
	public String getStringValue() {
		// With amount 5, exponent 3 and currency "EUR", the limit is 5 times 10 to the 3rd, or
		// 5000.0, which an English locale prints as "5,000.00 EUR".
		MonetaryLimitSyntax monetaryLimitSyntax = getMonetaryLimitSyntax();
		return ISISMTTMonetaryLimit.CURRENCY_FORMAT
				.format(monetaryLimitSyntax.getLimit())
				+ " " + monetaryLimitSyntax.getCurrency(); //$NON-NLS-1$
	}
}
