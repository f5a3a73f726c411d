package de.obvara.security.device.pool.smartcard.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A {@link PoolSmartcardPrincipal} is a named authentication information found on a
 * {@link PoolSmartcardDevice}.
 * 
 */
public class PoolSmartcardPrincipal extends CommonX509Principal {

	/**
	 * Create a {@link PoolSmartcardPrincipal} providen by <code>provider</code>
	 * with distinguished <code>name</code> and having a unique
	 * <code>id</code>.
	 * 
	 * @param provider
	 * @param id
	 * @param dn
	 */
	public PoolSmartcardPrincipal(IDevice provider, String id, String dn) {
		// Adds nothing to CommonX509Principal; provider is the device holding this principal, and
		// dn is its distinguished name.
		super(provider, id, dn);
	}

}
