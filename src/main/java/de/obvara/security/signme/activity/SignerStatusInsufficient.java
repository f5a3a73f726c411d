package de.obvara.security.signme.activity;

import de.obvara.security.common.CommonSecurityException;

/**
 * The signer exists at the sign-me service, but its status (identification, registration) does not
 * allow the requested signature.
 */
public class SignerStatusInsufficient extends CommonSecurityException {

	public SignerStatusInsufficient(String message) {
		super(message);
	}
}
