/*
 * X.509 principal for a pool smartcard device, built from a device and a name that are passed
 * straight to the common X.509 principal base.
 */
package de.obvara.security.device.pool.smartcard.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

public class PoolSmartcardPrincipal extends CommonX509Principal {

	public PoolSmartcardPrincipal(IDevice device, String name) {
		super(device, name);
	}

	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	@Override
	protected CommonX509Principal createIssuer() {
		return null;
	}

}
