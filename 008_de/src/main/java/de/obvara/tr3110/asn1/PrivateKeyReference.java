/*
 * Wraps an integer reference in an implicitly context-tagged value that uses TAG as its tag
 * number. The factory creates the tagged holder with a null child, and setReference fills it in.
 * getReference then reads that child back as an integer.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

public class PrivateKeyReference extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<PrivateKeyReference> {

		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1TaggedHolder tagged = new ASN1TaggedHolder(isExplicit(), TAG,
					null);
			return tagged;
		}

		public boolean isExplicit() {
			return false;
		}

	}

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 0x04;

	public int getReference() {
		// The integer is narrowed with intValue, so a value too large for an int loses its high
		// bits.
		return getValueHolder().getChild().toDERInteger()
				.getValue().intValue();
	}

	public void setReference(int value) {
		getValueHolder().setChild(new ASN1Integer(value));
	}

}
