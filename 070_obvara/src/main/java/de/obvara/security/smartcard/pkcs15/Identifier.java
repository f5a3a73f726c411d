/*
 * Abstract identifier whose factory picks the concrete subtype from the ASN.1 type. A UTF8 string
 * yields IdentifierUTF8 and an octet string yields IdentifierOctetString. Any other type is
 * rejected. Each subtype exposes the value both as a String and as bytes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

abstract public class Identifier extends ASN1BasedObject {

	static class Factory extends ASN1BasedObject.Factory<Identifier> {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}

		@Override
		protected ASN1BasedObject.Factory selectSubtypeFactory(
				final DERObject object) throws ObjectCreationException {
			// A null object yields no subtype factory rather than an exception.
			if (object == null) {
				return null;
			} else if (object instanceof DERUTF8String) {
				return IdentifierUTF8.FACTORY;
			} else if (object instanceof DEROctetString) {
				return IdentifierOctetString.FACTORY;
			}
			// Every other ASN.1 type fails creation, with the offending object named in the
			// message.
			throw new ObjectCreationException("Identifier based on " + object
					+ " not supported");
		}

	}

	/**
	 * Identifier is abstract, so instances come only through selectSubtypeFactory choosing a
	 * concrete subtype.
	 */
	public static final Factory FACTORY = new Factory(
			Identifier.Factory.class.getDeclaringClass());

	public Identifier(final ASN1Object object) {
		super(object);
	}

	abstract public String getStringValue();

	abstract public byte[] getValue();
}
