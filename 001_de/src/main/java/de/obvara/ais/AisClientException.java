/*
 * Unchecked exception that wraps web-service failures of AisClient and is the base of
 * ResultException.
 */
package de.obvara.ais;

public class AisClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AisClientException(String message) {
		super(message);
	}

	public AisClientException(Throwable cause) {
		super(cause);
	}

}
