/*
 * Wraps one X.509 certificate as a principal of a pool device, names it by subject and serial, and
 * carries a key-owner flag that only the setter changes.
 */
package de.obvara.security.device.pool.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * The principal of a pooled signer: its certificate; key owner when the pool may use the key.
 */
public class PoolPrincipal extends CommonX509Principal {

	private final IX509PublicKeyCertificate certificate;

	private boolean keyOwner;

	public PoolPrincipal(PoolDevice device, IX509PublicKeyCertificate certificate) {
		// The name is the subject DN, a slash and the serial in lowercase hex; for example, serial
		// 255 gives the suffix "/ff".
		super(device, certificate.getSubjectX500Principal().getName() + "/"
				+ certificate.getSerialNumber().toString(16));
		this.certificate = certificate;
	}

	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		return certificate;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		return null;
	}

	@Override
	public boolean isKeyOwner() {
		// False until setKeyOwner(true) is called, because the constructor leaves the default.
		return keyOwner;
	}

	public void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}
}
