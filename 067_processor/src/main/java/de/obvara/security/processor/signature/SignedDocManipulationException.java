/*
 * Exception for signed-document manipulation errors, passing only a message upward.
 */
package de.obvara.security.processor.signature;

public class SignedDocManipulationException extends DocumentSignerException {

	private static final long serialVersionUID = 1L;

	public SignedDocManipulationException(String message) {
		super(message);
	}
}
