/*
 * Checked SecurityApplicationException subtype; each constructor only forwards its message and
 * cause to the same-shaped superclass constructor.
 */
package de.obvara.security.app;

public class AuthenticationFailed extends SecurityApplicationException {

	public AuthenticationFailed() {
		super();
	}

	public AuthenticationFailed(String message) {
		super(message);
	}

	public AuthenticationFailed(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationFailed(Throwable cause) {
		super(cause);
	}

}
