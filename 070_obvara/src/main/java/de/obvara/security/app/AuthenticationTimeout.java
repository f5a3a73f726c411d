/*
 * Checked SecurityApplicationException subtype with four constructors that forward unchanged to
 * the superclass, so the cause-only constructor reuses the cause's message.
 */
package de.obvara.security.app;

public class AuthenticationTimeout extends SecurityApplicationException {

	public AuthenticationTimeout() {
		super();
	}

	public AuthenticationTimeout(String message) {
		super(message);
	}

	public AuthenticationTimeout(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationTimeout(Throwable cause) {
		super(cause);
	}

}
