package de.obvara.asn1.ers;

import de.obvara.asn1.model.ASN1Based;

/**
 * The crypto infos of an evidence record (RFC 4998): {@code CryptoInfos ::= SEQUENCE SIZE (1..MAX) OF Attribute}.
 */
public class CryptoInfos extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CryptoInfos> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public CryptoInfos() {
		super();
	}
}
