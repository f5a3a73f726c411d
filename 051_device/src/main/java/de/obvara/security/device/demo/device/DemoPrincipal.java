/*
 * An X.509 principal that wraps an Identity: it takes the certificate and name from the identity
 * and keeps the identity for later access. It always reports itself as the key owner.
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.identity.Identity;

/**
 * The demo principal wraps the {@link Identity}.
 * 
 * 
 */
public class DemoPrincipal extends CommonX509Principal {

	private final Identity identity;

	protected DemoPrincipal(final IDevice device, final Identity identity) {
		super(device, identity.getEntity().getCertificate(), identity.getName());
		this.identity = identity;
	}

	public Identity getIdentity() {
		return identity;
	}

	@Override
	public boolean isKeyOwner() {
		return true;
	}
}
