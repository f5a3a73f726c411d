/*
 * Base for private key objects whose factory inspects the ASN.1 value and hands creation to the
 * matching key-type subclass factory.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;

public abstract class PrivateKeyObject extends KeyObject {

	static class Factory extends Pkcs15Object.Factory {

		protected Factory(Class baseClazz) {
			super(baseClazz);
		}

		@Override
		protected ASN1BasedObject.Factory selectSubtypeFactory(DERObject delegate)
				throws ObjectCreationException {
			// Picks the factory from the value's form: null gives null, a plain sequence gives the
			// RSA factory, and an element tagged [0] gives the EC factory. Any other form, such as
			// a [1] tag, throws ObjectCreationException.
			if (delegate == null) {
				return null;
			}
			if (delegate instanceof ASN1Sequence) {
				return PrivateKeyObjectRSA.FACTORY;
			}
			if (delegate instanceof ASN1TaggedObject) {
				int tagNo = ((ASN1TaggedObject) delegate).getTagNo();
				switch (tagNo) {
				case 0:
					return PrivateKeyObjectEC.FACTORY;
				}
			}
			throw new ObjectCreationException("PrivateKeyObject based on "
					+ delegate + " not supported");
		}
	}

	public static final Factory FACTORY = new Factory(PrivateKeyObject.class);

	public PrivateKeyObject(ASN1Object delegate) {
		super(delegate);
	}

}
