/*
 * Marks an authentication failure as known by setting a KnownReason as its cause. The superclass
 * is built with only a message, so the cause is still unset and initCause can run once.
 */
package de.obvara.security.device.keystore.authentication;

import de.obvara.tools.exception.KnownReason;

/**
 * an exception to be marked as known.
 * 
 */
public class KeyStoreAuthenticatorKnownException extends KeyStoreAuthenticatorException {

	private static final long serialVersionUID = 1L;

	public KeyStoreAuthenticatorKnownException(String message) {
		super(message);
		initCause(new KnownReason());
	}

	public KeyStoreAuthenticatorKnownException(String message, Throwable cause) {
		super(message);
		// The caller's cause is nested inside the KnownReason rather than becoming the direct
		// cause.
		initCause(new KnownReason(null, cause));
	}

}
