package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.decryption.DecryptorException;

/**
 * Decrypting with a symmetric cipher (or reading its key) failed.
 */
public class SymmetricDecryptorException extends DecryptorException {

	public SymmetricDecryptorException(String message) {
		super(message);
	}

	public SymmetricDecryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public SymmetricDecryptorException(Throwable cause) {
		super(cause);
	}
}
