/*
 * Checked exception for failed table processing, such as opening a processor without a type or
 * processing a record before opening; each constructor hands its arguments straight to Exception.
 */
package de.obvara.tools.table;

/**
 * Processing a table failed.
 */
public class TableProcessingException extends Exception {

	private static final long serialVersionUID = 1L;

	public TableProcessingException(String message) {
		super(message);
	}

	public TableProcessingException(String message, Throwable cause) {
		super(message, cause);
	}

	public TableProcessingException(Throwable cause) {
		super(cause);
	}
}
