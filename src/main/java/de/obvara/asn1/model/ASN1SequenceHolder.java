/*
 * Holds a SEQUENCE whose children are its elements: getElements splits the held value into its
 * element encodables, and createASN1Primitive reassembles the children, through the inherited
 * createVector, into a new DER sequence.
 */
package de.obvara.asn1.model;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * Holder of a SEQUENCE; its children are the sequence elements.
 */
public class ASN1SequenceHolder extends ASN1ContainerHolder {

	public ASN1SequenceHolder() {
		super();
	}

	public ASN1SequenceHolder(ASN1Sequence value) {
		super(value);
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		return new DERSequence(createVector());
	}

	@Override
	protected ASN1Encodable[] getElements() {
		// ASN1Sequence.getInstance throws IllegalArgumentException when the held value cannot be
		// read as a sequence.
		return ASN1Sequence.getInstance(getValue()).toArray();
	}

	@Override
	public boolean isSequence() {
		return true;
	}
}
