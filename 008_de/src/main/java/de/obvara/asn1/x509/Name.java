/*
 * Wraps an X.509 Name whose own holder is the RDN sequence: reading wraps this object through
 * RDNSequence.FACTORY, and setting replaces this object's holder with the sequence's holder.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;

@SuppressWarnings("serial")
public class Name extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<Name> {
	};

	public static final Factory FACTORY = new Factory();

	public Name() {
		super();
	}

	public RDNSequence getRDNSequence() {
		return RDNSequence.FACTORY.create(this);
	}

	public void setRDNSequence(RDNSequence value) {
		setValueHolder(value.getValueHolder());
	}

	protected void toStringPrimitive(StringBuilder sb, int indent) {
		sb.append(getRDNSequence().toString());
	}
}
