/*
 * Represents one remote signature key by its key id and the certificate from the key manager
 * listing; the certificate is handed to the base class unchanged when it asks for it.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A remote signature key of a ProNEXT user: its key id and certificate.
 */
public class ProNEXTPrincipal extends CommonX509Principal {

	private final IX509PublicKeyCertificate certificate;

	private final String keyId;

	public ProNEXTPrincipal(ProNEXTDevice device, String keyId,
			IX509PublicKeyCertificate certificate) {
		// The key id goes to the base class and is also kept here for getKeyId.
		super(device, keyId);
		this.keyId = keyId;
		this.certificate = certificate;
	}

	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		return certificate;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		// No issuer principal is built, so the chain ends at this certificate.
		return null;
	}

	public String getKeyId() {
		return keyId;
	}

	@Override
	public boolean isKeyOwner() {
		return true;
	}
}
