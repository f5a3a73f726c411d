/*
 * EC private key object. After the inherited setup, it decodes the key attributes element into
 * PrivateECKeyAttributes and exposes them both by type and through the generic getKeyAttributes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A PKCS15 Private key object.
 */
public class PrivateKeyObjectEC extends PrivateKeyObject {

	static class Factory extends PrivateKeyObject.Factory<PrivateKeyObjectEC> {
	}

	final static public Factory FACTORY = new Factory();

	private PrivateECKeyAttributes privateECKeyAttributes;

	@Override
	public ASN1Based getKeyAttributes() {
		return getPrivateECKeyAttributes();
	}

	public PrivateECKeyAttributes getPrivateECKeyAttributes() {
		return privateECKeyAttributes;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// This follows super.initializeAfterCreate so the common attributes are set up before the
		// key attributes are decoded.
		this.privateECKeyAttributes = PrivateECKeyAttributes.FACTORY.create(baseGetKeyAttributes());
	}

	@Override
	public boolean isEC() {
		return true;
	}

}
