/*
 * Represents one certificate of a keystore device as a principal, identified by its serial number
 * as a string. It records whether the keystore holds the matching private key.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

public class KeystorePrincipal extends CommonX509Principal {

	private final IX509PublicKeyCertificate certificate;

	/**
	 * Stays false until setKeyOwner is called; KeystoreDevice sets it when it creates the
	 * principal.
	 */
	private boolean keyOwner = false;

	public KeystorePrincipal(IDevice device,
			IX509PublicKeyCertificate certificate) {
		super(device, certificate, certificate.getSerialNumber().toString());
		this.certificate = certificate;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	@Override
	public boolean isKeyOwner() {
		return keyOwner;
	}

	public void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}
}
