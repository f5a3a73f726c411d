/*
 * Base exception for keystore decryption failures; being a DecryptorException, it reaches callers
 * through the common decryptor contract.
 */
package de.obvara.security.device.keystore.decryption;

import de.obvara.security.app.decryption.DecryptorException;

public class KeyStoreDecryptorException extends DecryptorException {

	public KeyStoreDecryptorException(String message) {
		super(message);
	}

	public KeyStoreDecryptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeyStoreDecryptorException(Throwable cause) {
		super(cause);
	}
}
