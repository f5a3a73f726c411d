/*
 * Private key object for RSA keys, which decodes its RSA-specific attributes once creation is done
 * and exposes them as its key attributes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;

public class PrivateKeyObjectRSA extends PrivateKeyObject {

	static class Factory extends PrivateKeyObject.Factory {
		protected Factory(Class baseClass) {
			super(baseClass);
		}
	}

	public static final Factory FACTORY = new Factory(PrivateKeyObjectRSA.class);

	private PrivateRSAKeyAttributes privateRSAKeyAttributes;

	public PrivateKeyObjectRSA(ASN1Object delegate) {
		super(delegate);
	}

	/**
	 * Returns the typed RSA attributes, which are null until initializeAfterCreation has run.
	 */
	@Override
	public ASN1BasedObject getKeyAttributes() {
		return getPrivateRSAKeyAttributes();
	}

	public PrivateRSAKeyAttributes getPrivateRSAKeyAttributes() {
		return privateRSAKeyAttributes;
	}

	@Override
	public void initializeAfterCreation() {
		// The superclass step runs first so that the common attributes are built before the key
		// attributes; a decoding failure is rethrown as ComponentException.
		super.initializeAfterCreation();
		try {
			privateRSAKeyAttributes = (PrivateRSAKeyAttributes) PrivateRSAKeyAttributes.FACTORY
					.create(baseGetKeyAttributes());
		} catch (ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

	@Override
	public boolean isRSA() {
		return true;
	}
}
