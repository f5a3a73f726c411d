package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.encryption.EncryptorException;

/**
 * Encrypting with a symmetric cipher (or creating its key) failed.
 */
public class SymmetricEncryptorException extends EncryptorException {

	public SymmetricEncryptorException(String message) {
		super(message);
	}

	public SymmetricEncryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public SymmetricEncryptorException(Throwable cause) {
		super(cause);
	}
}
