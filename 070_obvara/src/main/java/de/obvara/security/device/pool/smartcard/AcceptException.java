/*
 * Checked exception signalling that a card could not be accepted; its message is what the pool
 * monitor reports.
 */
package de.obvara.security.device.pool.smartcard;

public class AcceptException extends Exception {
	public AcceptException(String message) {
		super(message);
	}
}
