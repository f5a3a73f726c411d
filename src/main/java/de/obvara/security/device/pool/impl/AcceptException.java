package de.obvara.security.device.pool.impl;

/**
 * An application could not be taken into a pool (it cannot be opened, authenticated or is not
 * usable).
 */
public class AcceptException extends Exception {

	public AcceptException(String message) {
		super(message);
	}

	public AcceptException(String message, Throwable cause) {
		super(message, cause);
	}
}
