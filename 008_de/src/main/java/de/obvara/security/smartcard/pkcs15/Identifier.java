/*
 * Models a PKCS #15 identifier whose concrete class is chosen from the ASN.1 value it is built
 * from: a UTF8String yields an IdentifierUTF8 and an OctetString yields an IdentifierOctetString.
 * Subclasses expose the value both as text and as bytes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

public abstract class Identifier extends ASN1Based {

	static class Factory<T extends Identifier> extends ASN1Based.Factory<T> {

		/**
		 * A null value selects no subtype; any type other than these two fails with
		 * ObjectCreationException.
		 */
		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable primitive)
				throws ObjectCreationException {
			if (primitive == null) {
				return null;
			}
			if (ASN1Tools.isInstanceOf(primitive, DERUTF8String.class)) {
				return IdentifierUTF8.FACTORY;
			} else if (ASN1Tools.isInstanceOf(primitive, DEROctetString.class)) {
				return IdentifierOctetString.FACTORY;
			}
			throw new ObjectCreationException("Identifier based on "
					+ primitive + " not supported");
		}
	}

	public static final Factory<Identifier> FACTORY = new Factory<Identifier>();

	public Identifier() {
		super();
	}

	abstract public String getStringValue();

	abstract public byte[] getValue();

}
