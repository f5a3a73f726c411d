package de.obvara.security.processor.timestamp;

import de.obvara.security.app.SecurityApplicationException;

/**
 * Special Exception saving the cause if it is a SecurityApplicationException
 * 
 */
public class DocumentTimestampException extends Exception {

	private static final long serialVersionUID = 1L;

	private SecurityApplicationException securityApplicationException;

	public DocumentTimestampException() {
		super();
	}

	public DocumentTimestampException(String message) {
		super(message);
	}

	public DocumentTimestampException(String message, Throwable cause) {
		super(message, cause);
		// Only this constructor records the cause. With the other constructors, or with any other
		// cause type, getSecurityApplicationException returns null.
		if (cause instanceof SecurityApplicationException) {
			securityApplicationException = (SecurityApplicationException) cause;
		}
	}

	/**
	 * Return the caught SecurityApplicationException or null
	 * 
	 * @return SecurityApplicationException in case it was the cause, null
	 *         otherwise.
	 */
	public SecurityApplicationException getSecurityApplicationException() {
		return securityApplicationException;
	}
}
