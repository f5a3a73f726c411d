/*
 * Unchecked base type for content-stream problems, so it can pass through render and device
 * methods without throws clauses.
 */
package de.obvara.pdf.content;

/**
 * A problem while interpreting a content stream.
 */
public class CSException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CSException() {
		super();
	}

	public CSException(String message) {
		super(message);
	}

	public CSException(String message, Throwable cause) {
		super(message, cause);
	}

	public CSException(Throwable cause) {
		super(cause);
	}
}
