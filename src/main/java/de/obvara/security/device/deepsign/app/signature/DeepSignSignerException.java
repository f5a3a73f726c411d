package de.obvara.security.device.deepsign.app.signature;

import de.obvara.security.app.SecurityApplicationException;

/**
 * A call to the deepsign service failed or was rejected.
 */
public class DeepSignSignerException extends SecurityApplicationException {

	public DeepSignSignerException(String message) {
		super(message);
	}

	public DeepSignSignerException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeepSignSignerException(Throwable cause) {
		super(cause);
	}
}
