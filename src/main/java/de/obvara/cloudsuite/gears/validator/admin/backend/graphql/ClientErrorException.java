package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

/**
 * A failure the client caused (bad input, missing entity, conflict). Its message is passed on to
 * the client; other failures are reported as internal errors only.
 */
public class ClientErrorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ClientErrorException(String message) {
		super(message);
	}

	public ClientErrorException(String message, Throwable cause) {
		super(message, cause);
	}

}
