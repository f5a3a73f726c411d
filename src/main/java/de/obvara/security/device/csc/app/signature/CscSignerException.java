package de.obvara.security.device.csc.app.signature;

import de.obvara.security.app.SecurityApplicationException;

/**
 * Signing through a CSC service failed (no usable credential, the service refused, unknown
 * algorithm).
 */
public class CscSignerException extends SecurityApplicationException {

	public CscSignerException(String message) {
		super(message);
	}

	public CscSignerException(String message, Throwable cause) {
		super(message, cause);
	}
}
