/*
 * Gives typed access to the ISIS-MTT MonetaryLimitSyntax sequence: currency at position 0, amount
 * at 1 and exponent at 2. Objects are built through the shared FACTORY from a wrapped ASN.1 value.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1PrintableString;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * From ISIS-MTT standard
 * <p/>
 * <pre>
 * MonetaryLimitSyntax ::= Sequence {
 *		currency Prin PrintableString (SIZE(3)),
 *		amount   Integer,
 *		exponent Integer }
 * </pre>
 */
public class MonetaryLimitSyntax extends ASN1BasedObject {
	/**
	 * The factory is bound to MonetaryLimitSyntax.class, so the generic create in the superclass
	 * builds instances of this class.
	 */
	public static class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(MonetaryLimitSyntax.class);
		}

		/**
		 * This only narrows the generic create result to MonetaryLimitSyntax; callers such as
		 * ISISMTTMonetaryLimit use it this way.
		 */
		public MonetaryLimitSyntax createTyped(WrappedASN1Object seq) {
			return (MonetaryLimitSyntax) super.create(seq);
		}
	}

	public static final MonetaryLimitSyntax.Factory FACTORY = new MonetaryLimitSyntax.Factory();

	public MonetaryLimitSyntax(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	public int getAmount() {
		return ((WrappedASN1Integer) asn1Sequence().get(1)).getIntValue();
	}

	/**
	 * The currency must be a PrintableString; the ASN.1 definition limits it to three characters.
	 */
	public String getCurrency() {
		return ((WrappedASN1PrintableString) asn1Sequence().get(0))
				.getString();
	}

	public int getExponent() {
		return ((WrappedASN1Integer) asn1Sequence().get(2)).getIntValue();
	}

	/**
	 * The limit is computed as a double: amount 1 with exponent 6 gives 1000000.0, and amount 15
	 * with exponent -1 gives 1.5.
	 */
	public double getLimit() {
		return getAmount() * Math.pow(10, getExponent());
	}
}
