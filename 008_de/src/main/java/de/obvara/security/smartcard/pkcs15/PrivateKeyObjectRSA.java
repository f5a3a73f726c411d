/*
 * RSA private key object. After the inherited setup, it decodes the key attributes element into
 * PrivateRSAKeyAttributes and exposes them both by type and through the generic getKeyAttributes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A PKCS15 Private key object.
 */
public class PrivateKeyObjectRSA extends PrivateKeyObject {

	static class Factory extends PrivateKeyObject.Factory<PrivateKeyObjectRSA> {
	}

	final static public Factory FACTORY = new Factory();

	private PrivateRSAKeyAttributes privateRSAKeyAttributes;

	@Override
	public ASN1Based getKeyAttributes() {
		return getPrivateRSAKeyAttributes();
	}

	public PrivateRSAKeyAttributes getPrivateRSAKeyAttributes() {
		return privateRSAKeyAttributes;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// This follows super.initializeAfterCreate so the common attributes are set up before the
		// key attributes are decoded.
		this.privateRSAKeyAttributes = PrivateRSAKeyAttributes.FACTORY.create(baseGetKeyAttributes());
	}

	@Override
	public boolean isRSA() {
		return true;
	}

}
