package de.obvara.security.signme.activity;

import de.obvara.security.common.CommonSecurityException;

/**
 * A signature process at the sign-me service ended with an error or timed out.
 */
public class SignMeTimeout extends CommonSecurityException {

	public SignMeTimeout(String message) {
		super(message);
	}
}
