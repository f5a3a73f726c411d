/*
 * Abstract base for secret key objects; its factory adds no subtype selection of its own.
 */
package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;

public abstract class SecretKeyObject extends KeyObject {
	static class Factory extends Pkcs15Object.Factory {

		protected Factory(Class baseClazz) {
			super(baseClazz);
		}
	}

	public static final Factory FACTORY = new Factory(SecretKeyObject.class);

	public SecretKeyObject(ASN1Object delegate) {
		super(delegate);
	}

}
