/*
 * Gives the path of a referenced value when the holder is a sequence, and null for any other form.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

public class ReferencedValue extends ASN1Based {

	static class Factory extends ASN1Based.Factory<ReferencedValue> {
	}

	final static public Factory FACTORY = new Factory();

	public Path getPath() {
		if (getValueHolder().isSequence()) {
			return Path.FACTORY.create(getValueHolder());
		}
		return null;
	}

}
