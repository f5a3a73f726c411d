package de.obvara.security.app.validation.commonpki;

/**
 * A failure talking to an OCSP responder (encoding, connection, HTTP status, decoding); the
 * message is localized and names the failed step.
 */
public class OCSPException extends Exception {

	private static final long serialVersionUID = 1L;

	public OCSPException(String message) {
		super(message);
	}

	public OCSPException(String message, Throwable cause) {
		super(message, cause);
	}

}
