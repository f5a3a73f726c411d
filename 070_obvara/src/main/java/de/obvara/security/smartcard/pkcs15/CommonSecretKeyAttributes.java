/*
 * Wraps an ASN.1 object as secret key attributes, adding only a factory that creates this class.
 */
package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;

public class CommonSecretKeyAttributes extends ASN1SequenceBasedObject {

	static class Factory extends ASN1BasedObject.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	public static final Factory FACTORY = new Factory(
			CommonSecretKeyAttributes.Factory.class.getDeclaringClass());

	public CommonSecretKeyAttributes(final ASN1Object object) {
		super(object);
	}
}
