package de.obvara.security.signme.activity;

import de.obvara.security.common.CommonSecurityException;

/**
 * The sign-me service knows no signer for the requested user.
 */
public class SignerNotExisting extends CommonSecurityException {

	public SignerNotExisting(String message) {
		super(message);
	}
}
