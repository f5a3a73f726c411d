/*
 * RSA public key object. After the inherited setup, it decodes the key attributes element into
 * PublicRSAKeyAttributes and returns them both by type and through getKeyAttributes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A PKCS15 Public key object.
 */
public class PublicKeyObjectRSA extends PublicKeyObject {

	static class Factory extends PublicKeyObject.Factory<PublicKeyObjectRSA> {
	}

	final static public Factory FACTORY = new Factory();

	private PublicRSAKeyAttributes publicRSAKeyAttributes;

	@Override
	public ASN1Based getKeyAttributes() {
		return getPublicRSAKeyAttributes();
	}

	public PublicRSAKeyAttributes getPublicRSAKeyAttributes() {
		return publicRSAKeyAttributes;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// This follows super.initializeAfterCreate so the common attributes exist before the key
		// attributes are built.
		this.publicRSAKeyAttributes = PublicRSAKeyAttributes.FACTORY.create(baseGetKeyAttributes());
	}

	@Override
	public boolean isRSA() {
		return true;
	}

}
