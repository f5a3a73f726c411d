/*
 * ASN.1-backed record type that adds only a shared factory instance.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

public class DIRRecord extends ASN1Based {

	static class Factory extends ASN1Based.Factory<DIRRecord> {
	}

	public static final Factory FACTORY = new Factory();

}
