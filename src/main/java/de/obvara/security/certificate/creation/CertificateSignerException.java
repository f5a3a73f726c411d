/*
 * Checked exception for a failed signing, carrying a message and, where one exists, the cause.
 */
package de.obvara.security.certificate.creation;

/**
 * Signing a new certificate failed.
 */
public class CertificateSignerException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertificateSignerException(String message) {
		super(message);
	}

	public CertificateSignerException(String message, Throwable cause) {
		super(message, cause);
	}
}
