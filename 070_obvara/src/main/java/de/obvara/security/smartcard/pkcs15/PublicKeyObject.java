/*
 * Base for public key objects, whose factory hands creation to a key-type subclass; only the RSA
 * form is accepted.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;

public abstract class PublicKeyObject extends KeyObject {

	static class Factory extends Pkcs15Object.Factory {

		protected Factory(Class baseClazz) {
			super(baseClazz);
		}

		@Override
		protected ASN1BasedObject.Factory selectSubtypeFactory(DERObject delegate)
				throws ObjectCreationException {
			// A null value gives null and a sequence gives the RSA factory; any other form, tagged
			// elements included, throws ObjectCreationException.
			if (delegate == null) {
				return null;
			}
			if (delegate instanceof ASN1Sequence) {
				return PublicKeyObjectRSA.FACTORY;
			}
			throw new ObjectCreationException("PublicKeyObject based on "
					+ delegate + " not supported");
		}
	}

	public static final Factory FACTORY = new Factory(PublicKeyObject.class);

	public PublicKeyObject(final ASN1Object delegate) {
		super(delegate);
	}

}
