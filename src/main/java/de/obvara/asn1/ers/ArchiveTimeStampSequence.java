/*
 * Ordered list of archive time stamp chains, held as the children of the value holder.
 */
package de.obvara.asn1.ers;

import de.obvara.asn1.model.ASN1Based;

/**
 * {@code ArchiveTimeStampSequence ::= SEQUENCE OF ArchiveTimeStampChain} (RFC 4998).
 */
public class ArchiveTimeStampSequence extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ArchiveTimeStampSequence> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public ArchiveTimeStampSequence() {
		super();
	}

	public void add(ArchiveTimeStampChain chain) {
		// On a container holder, addChild adopts the chain as the new last child and marks the
		// holders changed, so the next encoding is rebuilt with it.
		getValueHolder().addChild(chain);
	}

	public ArchiveTimeStampChain get(int index) {
		return ArchiveTimeStampChain.FACTORY.create(getValueHolder().getChild(index));
	}

	public int size() {
		return getValueHolder().size();
	}
}
