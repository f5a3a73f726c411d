package de.obvara.security.device.software.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A subject uses one or more principals in different roles in order to use
 * security applications.
 * 
 */
public class SoftwarePrincipal extends CommonX509Principal {

	public SoftwarePrincipal(IDevice device, String name) {
		super(device, name);
	}

	/**
	 * This principal has no certificate and no issuer, because both factory methods return null.
	 */
	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		return null;
	}

}
