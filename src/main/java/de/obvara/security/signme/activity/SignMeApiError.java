package de.obvara.security.signme.activity;

import de.obvara.security.common.CommonSecurityException;

/**
 * The sign-me service answered a call with an error (its fault information is in the message).
 */
public class SignMeApiError extends CommonSecurityException {

	public SignMeApiError(String message, Throwable cause) {
		super(message, cause);
	}
}
