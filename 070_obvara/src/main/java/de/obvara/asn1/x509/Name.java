/*
 * Typed wrapper for a distinguished name whose wrapped SEQUENCE is itself the RDNSequence, because
 * the CHOICE has a single arm. getRDNSequence rewraps that same object, setRDNSequence replaces
 * it, and toString uses the string form of the RDNSequence.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * DN.
 * 
 * <pre>
 * Name ::= CHOICE {
 *        RDNSequence }
 * </pre>
 */
public class Name extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(Name.class);
		}

		public Name createTyped(WrappedASN1Object object) {
			return (Name) create(object);
		}
	}

	static public final Name.Factory FACTORY = new Name.Factory();

	public Name() {
		super(new WrappedASN1Sequence());
	}

	public Name(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public RDNSequence getRDNSequence() {
		// The RDNSequence factory gets this Name's own wrapped object, so no extra level of
		// nesting is read.
		return (RDNSequence) RDNSequence.FACTORY.create(getWrappedObject());
	}

	public void setRDNSequence(RDNSequence value) {
		setWrappedObject(value.getWrappedObject());
	}

	@Override
	public String toString() {
		return getRDNSequence().toString();
	}

}
