/*
 * Reads a credential identifier from an ASN.1 sequence: element 0 as an integer type, element 1 as
 * the value.
 */
package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;

public class CredentialIdentifier extends ASN1SequenceBasedObject {

	static class Factory extends ASN1BasedObject.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	public static final Factory FACTORY = new Factory(
			CredentialIdentifier.Factory.class.getDeclaringClass());

	public CredentialIdentifier(final ASN1Object object) {
		super(object);
	}

	public Integer getType() {
		return getBaseObjectAtAsInteger(0);
	}

	/**
	 * @see #getType()
	 */
	public Object getValue() {
		// Returned as the raw ASN.1 element, unconverted; its meaning depends on the type from
		// getType.
		return getBaseObjectAt(1);
	}
}
