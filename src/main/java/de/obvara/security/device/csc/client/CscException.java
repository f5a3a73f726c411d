package de.obvara.security.device.csc.client;

/**
 * A call to a CSC service failed or its answer could not be used.
 */
public class CscException extends Exception {

	public CscException(String message) {
		super(message);
	}

	public CscException(String message, Throwable cause) {
		super(message, cause);
	}
}
