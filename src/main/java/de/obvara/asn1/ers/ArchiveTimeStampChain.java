/*
 * Ordered list of archive time stamps, held as the children of the value holder and read back one
 * by one as ArchiveTimeStamp objects.
 */
package de.obvara.asn1.ers;

import de.obvara.asn1.model.ASN1Based;

/**
 * {@code ArchiveTimeStampChain ::= SEQUENCE OF ArchiveTimeStamp} (RFC 4998), oldest first.
 */
public class ArchiveTimeStampChain extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ArchiveTimeStampChain> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public ArchiveTimeStampChain() {
		super();
	}

	public void add(ArchiveTimeStamp timeStamp) {
		getValueHolder().addChild(timeStamp);
	}

	public ArchiveTimeStamp get(int index) {
		// With a container holder, an index outside the children gives null, which the factory
		// passes on as null.
		return ArchiveTimeStamp.FACTORY.create(getValueHolder().getChild(index));
	}

	public int size() {
		return getValueHolder().size();
	}
}
