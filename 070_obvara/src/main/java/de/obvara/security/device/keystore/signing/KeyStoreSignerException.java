/*
 * Exception for KeyStoreSigner failures; as a SignerException subtype, handlers for
 * SignerException also catch it.
 */
package de.obvara.security.device.keystore.signing;

import de.obvara.security.app.signature.SignerException;

public class KeyStoreSignerException extends SignerException {
	private static final long serialVersionUID = 1L;

	public KeyStoreSignerException(String message) {
		super(message);
	}

	public KeyStoreSignerException(String message, Throwable wrapped) {
		super(message, wrapped);
	}

	public KeyStoreSignerException(Throwable wrapped) {
		super(wrapped);
	}
}
