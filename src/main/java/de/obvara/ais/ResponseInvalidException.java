package de.obvara.ais;

/**
 * Thrown when a response is missing, has another profile than AIS 1.1, or lacks a part it must have.
 */
public class ResponseInvalidException extends AisClientException {

	private static final long serialVersionUID = 1L;

	public ResponseInvalidException() {
		super("invalid AIS response");
	}
}
