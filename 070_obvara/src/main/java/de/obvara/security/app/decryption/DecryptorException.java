/*
 * Reports decryption failures; the cause-only constructor copies the cause's localized message, so
 * a null cause throws NullPointerException.
 */
package de.obvara.security.app.decryption;

import de.obvara.security.app.SecurityApplicationException;

/**
 * Decryption exception
 * 
 */
public class DecryptorException extends SecurityApplicationException {

	public DecryptorException(String message) {
		super(message);
	}

	public DecryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public DecryptorException(Throwable cause) {
		super(cause.getLocalizedMessage(), cause);
	}

}
