package de.obvara.security.smartcard.model.app;

/**
 * The card (or its operating system) does not support the named operation.
 */
public class OperationNotSupported extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public OperationNotSupported(String operation) {
		super("operation '" + operation + "' not supported");
	}

}
