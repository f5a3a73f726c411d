package de.obvara.asn1.ers;

import de.obvara.asn1.model.ASN1Based;

/**
 * {@code PartialHashtree ::= SEQUENCE OF OCTET STRING} (RFC 4998): the hash values of one level
 * of a reduced hash tree.
 */
public class PartialHashtree extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<PartialHashtree> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public PartialHashtree() {
		super();
	}

	public byte[][] getHashValues() {
		return org.bouncycastle.asn1.tsp.PartialHashtree.getInstance(toASN1Primitive()).getValues();
	}
}
