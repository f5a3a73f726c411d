/*
 * Chooses the concrete public key class from the key attributes element. Only a sequence is
 * supported, and it maps to the RSA form. A null element gives a null factory and any other shape
 * raises ObjectCreationException.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * A PKCS15 Public key object.
 */
abstract public class PublicKeyObject extends KeyObject {

	static class Factory<T extends PublicKeyObject> extends KeyObject.Factory<T> {

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable encodable) throws ObjectCreationException {
			if (encodable == null) {
				return null;
			}
			if (ASN1Tools.isASN1Sequence(encodable)) {
				return PublicKeyObjectRSA.FACTORY;
			}
			throw new ObjectCreationException("PublicKeyObject based on " + encodable + " not supported");
		}
	}

	final static public Factory FACTORY = new Factory();

}
