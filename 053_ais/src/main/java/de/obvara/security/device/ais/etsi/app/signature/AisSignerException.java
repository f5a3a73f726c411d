/*
 * Raised by the signer for service errors, empty responses, mixed or unknown hash algorithms and
 * undecodable validation data; each constructor only forwards to the superclass.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import de.obvara.security.app.SecurityApplicationException;

public class AisSignerException extends SecurityApplicationException {

	public AisSignerException() {
		super();
	}

	public AisSignerException(String message, Throwable cause) {
		super(message, cause);
	}

	public AisSignerException(String message) {
		super(message);
	}

	public AisSignerException(Throwable cause) {
		super(cause);
	}

}
