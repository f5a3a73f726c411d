package de.obvara.security.app;

/**
 * No principal (identity) matching the request was found on a device.
 */
public class PrincipalNotFoundException extends SecurityApplicationException {

	public PrincipalNotFoundException() {
		super();
	}

	public PrincipalNotFoundException(String message) {
		super(message);
	}

	public PrincipalNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public PrincipalNotFoundException(Throwable cause) {
		super(cause);
	}
}
