package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * Typed wrapper for a usage value that adds only its own factory instance.
 */
public class Usage extends ASN1Based {

	static class Factory extends ASN1Based.Factory<Usage> {
	}

	final static public Factory FACTORY = new Factory();

}
