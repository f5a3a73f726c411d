/*
 * Marks keystore decryption failures that the decryptor reports for a wrong password or an
 * unusable key algorithm, unlike I/O failures, which use the base exception.
 */
package de.obvara.security.device.keystore.decryption;

public class KeyStoreDecryptorRecoverableException extends
		KeyStoreDecryptorException {

	private static final long serialVersionUID = 1L;

	public KeyStoreDecryptorRecoverableException(String message) {
		super(message);
	}

	public KeyStoreDecryptorRecoverableException(String message, Throwable cause) {
		super(message, cause);
	}

	public KeyStoreDecryptorRecoverableException(Throwable cause) {
		super(cause);
	}

}
