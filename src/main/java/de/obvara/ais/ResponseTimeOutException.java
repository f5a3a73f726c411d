package de.obvara.ais;

/**
 * Thrown when polling a pending request has used up its retries.
 */
public class ResponseTimeOutException extends AisClientException {

	private static final long serialVersionUID = 1L;

	public ResponseTimeOutException() {
		super("AIS response still pending, polling timed out");
	}
}
