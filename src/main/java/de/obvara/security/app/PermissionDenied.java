package de.obvara.security.app;

/**
 * An operation was refused because the caller lacks the right to it (for example not authenticated).
 */
public class PermissionDenied extends SecurityApplicationException {

	public PermissionDenied() {
		super();
	}

	public PermissionDenied(String message) {
		super(message);
	}

	public PermissionDenied(String message, Throwable cause) {
		super(message, cause);
	}

	public PermissionDenied(Throwable cause) {
		super(cause);
	}
}
