package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;

/**
 * X.509 EDIPartyName: SEQUENCE { nameAssigner [0] DirectoryString OPTIONAL, partyName [1]
 * DirectoryString }.
 */
public class EDIPartyName extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EDIPartyName> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public EDIPartyName() {
		super();
	}

	public DirectoryString getNameAssigner() {
		return DirectoryString.FACTORY.create(getValueHolder().getNextTaggedGetChild(0, 0, true));
	}

	public DirectoryString getPartyName() {
		return DirectoryString.FACTORY.create(getValueHolder().getNextTaggedGetChild(0, 1, true));
	}
}
