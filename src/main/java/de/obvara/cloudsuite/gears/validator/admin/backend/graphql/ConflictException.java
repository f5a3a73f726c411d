package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

/**
 * The change conflicts with stored data (for example a name that is already taken).
 */
public class ConflictException extends ClientErrorException {

	private static final long serialVersionUID = 1L;

	public ConflictException(String message) {
		super(message);
	}

}
