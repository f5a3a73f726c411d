/*
 * Checked exception through which the conformity checker API reports failures, offering the usual
 * message and cause constructors of Exception.
 */
package de.obvara.cloudsuite.gears.conformity;

/**
 * Exception for ConformityChecker API
 * 
 */
public class ConformityCheckerException extends Exception {

	public ConformityCheckerException() {
		super();
	}

	public ConformityCheckerException(String message) {
		super(message);
	}

	public ConformityCheckerException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConformityCheckerException(Throwable cause) {
		super(cause);
	}

}
