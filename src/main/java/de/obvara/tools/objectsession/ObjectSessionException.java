package de.obvara.tools.objectsession;

import de.obvara.tools.transaction.ResourceException;

/**
 * An {@link ObjectSession} could not record or restore object state.
 */
public class ObjectSessionException extends ResourceException {

	private static final long serialVersionUID = 1L;

	public ObjectSessionException(String message, Throwable cause) {
		super(message, cause);
	}
}
