/*
 * Checked SecurityApplicationException subtype whose four constructors hand their arguments
 * straight to the matching superclass constructors.
 */
package de.obvara.security.app;

public class AuthenticationCanceled extends SecurityApplicationException {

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
