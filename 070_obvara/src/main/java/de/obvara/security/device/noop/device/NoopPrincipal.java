/*
 * Wraps an X.509 certificate as a principal on a given device.
 */
package de.obvara.security.device.noop.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A {@link IPrincipal} using an in-memory software token.
 * 
 */
public class NoopPrincipal extends CommonX509Principal {

	public NoopPrincipal(IDevice device, IX509PublicKeyCertificate certificate) {
		// The certificate must not be null, and the string form of its serial number becomes the
		// third constructor argument.
		super(device, certificate, certificate.getSerialNumber().toString());
	}

}
