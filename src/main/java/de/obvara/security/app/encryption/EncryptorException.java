/*
 * Checked exception for encryption failures that carries a message, a cause, or both.
 */
package de.obvara.security.app.encryption;

/**
 * Encrypting failed.
 */
public class EncryptorException extends Exception {

	public EncryptorException(String message) {
		super(message);
	}

	public EncryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public EncryptorException(Throwable cause) {
		// The cause's localized message becomes this exception's message, so a null cause throws
		// NullPointerException here.
		super(cause.getLocalizedMessage(), cause);
	}
}
