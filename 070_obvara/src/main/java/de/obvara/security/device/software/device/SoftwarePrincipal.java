package de.obvara.security.device.software.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A {@link IPrincipal} using an in-memory software token.
 * 
 */
public class SoftwarePrincipal extends CommonX509Principal {

	/**
	 * Adds nothing to the common X.509 principal.
	 */
	public SoftwarePrincipal(IDevice device, String principalName, String category) {
		super(device, principalName, category);
	}

}
