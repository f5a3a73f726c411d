package de.obvara.tools.exception;

/**
 * Marks an expected failure with a known reason (wrong PIN, missing card): given as cause, it
 * tells handlers to show the message and not a stack trace.
 */
public class KnownReason extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KnownReason() {
		super();
	}

	public KnownReason(String message, Throwable cause) {
		super(message, cause);
	}

}
