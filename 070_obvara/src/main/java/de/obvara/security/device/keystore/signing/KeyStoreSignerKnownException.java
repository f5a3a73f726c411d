package de.obvara.security.device.keystore.signing;

import de.obvara.tools.exception.KnownReason;

/**
 * A {@link KeyStoreSignerException} marked with a {@link KnownReason}.
 */
public class KeyStoreSignerKnownException extends KeyStoreSignerException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 */
	public KeyStoreSignerKnownException(String message) {
		super(message);
		// The cause slot carries a KnownReason marker, which flags this failure as an expected,
		// explainable one.
		initCause(new KnownReason());
	}

	/**
	 * @param message
	 * @param cause
	 */
	public KeyStoreSignerKnownException(String message, Throwable cause) {
		super(message);
		initCause(new KnownReason(null, cause));
	}

}
