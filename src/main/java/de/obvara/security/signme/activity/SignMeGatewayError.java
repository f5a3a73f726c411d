package de.obvara.security.signme.activity;

import de.obvara.security.common.CommonSecurityException;

/**
 * The sign-me service could not be reached or used (connection, login, unexpected failure).
 */
public class SignMeGatewayError extends CommonSecurityException {

	public SignMeGatewayError(String message, Throwable cause) {
		super(message, cause);
	}

	public SignMeGatewayError(Throwable cause) {
		super(cause);
	}
}
