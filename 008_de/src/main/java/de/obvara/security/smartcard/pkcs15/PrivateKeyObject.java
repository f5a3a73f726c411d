/*
 * Picks the concrete private key class from the shape of the key attributes element. A plain
 * sequence gives the RSA form and a tagged element with tag 0 gives the EC form. Any other shape
 * raises ObjectCreationException, and a null element gives a null factory.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A PKCS15 Private key object.
 */
abstract public class PrivateKeyObject extends KeyObject {

	static class Factory<T extends PrivateKeyObject> extends KeyObject.Factory<T> {

		@Override
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable encodable) throws ObjectCreationException {
			if (encodable == null) {
				return null;
			}
			if (ASN1Tools.isASN1Sequence(encodable)) {
				return PrivateKeyObjectRSA.FACTORY;
			} else if (ASN1Tools.isASN1Tagged(encodable)) {
				ASN1TaggedObject to = (ASN1TaggedObject) encodable.toASN1Primitive();
				// Only tag 0 is handled; any other tag number falls out of the switch to the
				// exception below.
				switch (to.getTagNo()) {
				case 0:
					return PrivateKeyObjectEC.FACTORY;
				}
			}
			throw new ObjectCreationException("PrivateKeyObject based on " + encodable + " not supported");
		}
	}

	final static public Factory FACTORY = new Factory();

}
