/*
 * Wraps an ASN.1 sequence as a directory record, adding only a factory that creates this class.
 */
package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;

public class DIRRecord extends ASN1SequenceBasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	public static final Factory FACTORY = new Factory(
			DIRRecord.Factory.class.getDeclaringClass());

	public DIRRecord(final ASN1Object object) {
		super(object);
	}

}
