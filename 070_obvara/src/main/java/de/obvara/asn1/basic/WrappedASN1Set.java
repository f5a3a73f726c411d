/*
 * Adapts the shared list wrapper to an ASN.1 SET. Elements and the size are read from the
 * archetype set, and element values are rebuilt into a DERSet.
 */
package de.obvara.asn1.basic;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;

public class WrappedASN1Set extends WrappedASN1AbstractList {

	/**
	 * Constructor.
	 */
	public WrappedASN1Set() {
		this(new DERSet());
	}

	/**
	 * Constructor.
	 * 
	 * @param derSet
	 */
	public WrappedASN1Set(ASN1Set derSet) {
		super(derSet);
	}

	@Override
	protected ASN1Encodable createDEREncodable(ASN1Encodable[] values) {
		return new DERSet(values);
	}

	@Override
	protected ASN1Encodable derGetArchetype(int index) {
		ASN1Set derSet = (ASN1Set) derGetArchetype();
		// An out-of-range index returns null, so callers may probe past the archetype's size; for
		// example, index 2 of a 2-element set gives null.
		if (index < derSet.size()) {
			return derSet.getObjectAt(index);
		}
		return null;
	}

	@Override
	protected int getArchetypeSize() {
		ASN1Set derSet = (ASN1Set) derGetArchetype();
		return derSet.size();
	}

	@Override
	public boolean isSet() {
		return true;
	}

}
