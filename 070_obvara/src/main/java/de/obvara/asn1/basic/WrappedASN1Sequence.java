/*
 * Adapts the shared list wrapper to an ASN.1 SEQUENCE. This class supplies how to read elements
 * and the size from the archetype, and how to rebuild a DERSequence from element values.
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * A sequence wrapper.
 * <p>
 * 
 */
public class WrappedASN1Sequence extends WrappedASN1AbstractList {

	public WrappedASN1Sequence() {
		this(new DERSequence());
	}

	public WrappedASN1Sequence(ASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	@Override
	protected ASN1Encodable createDEREncodable(ASN1Encodable[] values) {
		return new DERSequence(values);
	}

	@Override
	protected ASN1Encodable derGetArchetype(int index) {
		ASN1Sequence asn1 = (ASN1Sequence) derGetArchetype();
		// An index at or past the end yields null rather than an exception; for example, index 3
		// on a 3-element archetype returns null.
		if (index < asn1.size()) {
			return asn1.getObjectAt(index);
		}
		return null;
	}

	@Override
	protected int getArchetypeSize() {
		ASN1Sequence asn1 = (ASN1Sequence) derGetArchetype();
		return asn1.size();
	}

	@Override
	public boolean isSequence() {
		return true;
	}

}
