/*
 * Checked exception for XML signing failures, with message, cause, or message-and-cause
 * constructors.
 */
package de.obvara.security.method.xml.signature;

public class XMLSignerException extends Exception {
	public XMLSignerException(final String message) {
		super(message);
	}

	public XMLSignerException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public XMLSignerException(final Throwable cause) {
		super(cause);
	}
}
