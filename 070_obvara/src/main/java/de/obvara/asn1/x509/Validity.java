/*
 * Typed view over a two-element SEQUENCE with notBefore at position 0 and notAfter at position 1.
 * Each getter wraps the element at its position as a Time through the Time factory. Each setter
 * stores the Time's wrapped element back at that fixed position.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * Validity dates of an {@link TBSCertificate}.
 * 
 * <pre>
 * Validity ::= SEQUENCE {
 *   notBefore      Time, 
 *   notAfter       Time 
 * }
 * </pre>
 */
public class Validity extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Validity> {
		public Factory() {
			super(Validity.class);
		}

		public Validity createTyped(WrappedASN1Object object) {
			return (Validity) create(object);
		}
	}

	static public final Validity.Factory FACTORY = new Validity.Factory();

	public Validity() {
		// Starts empty; setNotBeforeTime and setNotAfterTime then fill positions 0 and 1.
		this(new WrappedASN1Sequence());
	}

	public Validity(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public Time getNotAfterTime() {
		// Position 1 is notAfter; swapping the two indices would invert the validity window.
		WrappedASN1Object object = asn1Sequence().get(1);
		return Time.FACTORY.createTyped(object);
	}

	public Time getNotBeforeTime() {
		WrappedASN1Object object = asn1Sequence().get(0);
		return Time.FACTORY.createTyped(object);
	}

	public void setNotAfterTime(Time time) {
		asn1Sequence().set(1, time.getWrappedObject());
	}

	public void setNotBeforeTime(Time time) {
		asn1Sequence().set(0, time.getWrappedObject());
	}

}
