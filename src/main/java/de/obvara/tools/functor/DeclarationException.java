/*
 * A checked exception with the four usual constructor forms, so callers must handle declaration
 * failures or declare them.
 */
package de.obvara.tools.functor;

/**
 * Applying or reading an argument declaration failed.
 */
public class DeclarationException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeclarationException() {
		super();
	}

	public DeclarationException(String message) {
		super(message);
	}

	public DeclarationException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeclarationException(Throwable cause) {
		super(cause);
	}
}
