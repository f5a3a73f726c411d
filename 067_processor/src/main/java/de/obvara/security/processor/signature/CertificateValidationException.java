/*
 * Signals a failed certificate check; every constructor sets the cause to a KnownReason, and a
 * given throwable is wrapped inside that KnownReason instead of becoming the direct cause.
 */
package de.obvara.security.processor.signature;

import de.obvara.tools.exception.KnownReason;

public class CertificateValidationException extends Exception {

	public CertificateValidationException() {
		super();
		initCause(new KnownReason());
	}

	public CertificateValidationException(String message) {
		super(message);
		initCause(new KnownReason());
	}

	public CertificateValidationException(String message, Throwable cause) {
		super(message);
		initCause(new KnownReason(null, cause));
	}

	public CertificateValidationException(Throwable cause) {
		// A null cause yields a null message.
		super(cause == null ? null : cause.toString());
		initCause(new KnownReason(null, cause));
	}

}
