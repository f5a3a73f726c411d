package de.obvara.security.device.pool.signature;

import java.util.UUID;

/**
 * Helpers for signer pools.
 */
public class SignerPoolTools {

	/**
	 * A new unique pool id: <code>prefix</code> (default "signerpool") and a random UUID.
	 */
	static public String createSignerPoolId(String prefix) {
		return (prefix == null ? "signerpool" : prefix) + "-" + UUID.randomUUID(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private SignerPoolTools() {
		super();
	}
}
