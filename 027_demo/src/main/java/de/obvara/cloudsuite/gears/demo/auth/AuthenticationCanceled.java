/*
 * Exception for an authentication that the user aborted. It extends AuthenticationException and
 * also implements ICancellationException; OpenIdConnectContext throws it when the provider reports
 * access_denied.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.exception.ICancellationException;

public class AuthenticationCanceled extends AuthenticationException implements
		ICancellationException {

	public AuthenticationCanceled() {
		super();
	}

	public AuthenticationCanceled(String message) {
		super(message);
	}

	public AuthenticationCanceled(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationCanceled(Throwable cause) {
		super(cause);
	}
}
