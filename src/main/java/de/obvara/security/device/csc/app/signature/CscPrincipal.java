/*
 * Wraps the certificate the CSC service returned as an X.509 principal of the device, marked as
 * key owner and without an issuer chain.
 */
package de.obvara.security.device.csc.app.signature;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * The principal of a CSC credential: the certificate the service returned for it.
 */
public class CscPrincipal extends CommonX509Principal {

	private final IX509PublicKeyCertificate certificate;

	public CscPrincipal(IDevice device, IX509PublicKeyCertificate certificate) {
		// The id joins subject name and hex serial, for example serial 255 gives "CN=A/ff", so
		// certificates of one subject stay apart.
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
		return true;
	}
}
