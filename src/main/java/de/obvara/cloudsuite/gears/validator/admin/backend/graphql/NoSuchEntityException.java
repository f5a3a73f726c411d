package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

/**
 * The entity the client names does not exist.
 */
public class NoSuchEntityException extends ClientErrorException {

	private static final long serialVersionUID = 1L;

	public NoSuchEntityException(String message) {
		super(message);
	}

}
