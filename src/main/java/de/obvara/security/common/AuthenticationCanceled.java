package de.obvara.security.common;

/**
 * The user canceled an authentication, consent or verification step.
 */
public class AuthenticationCanceled extends CommonSecurityException {

	public AuthenticationCanceled() {
		super("authentication canceled");
	}

	public AuthenticationCanceled(String message) {
		super(message);
	}
}
