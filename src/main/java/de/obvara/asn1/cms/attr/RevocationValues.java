package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;

/**
 * RevocationValues (RFC 5126): SEQUENCE { crlVals [0] SEQUENCE OF CertificateList OPTIONAL,
 * ocspVals [1] SEQUENCE OF BasicOCSPResponse OPTIONAL, otherRevVals [2] OPTIONAL }.
 */
public class RevocationValues extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RevocationValues> {
		//
	}

	static public final Factory FACTORY = new Factory();

	public RevocationValues() {
		super();
	}
}
