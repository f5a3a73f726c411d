package de.obvara.security.report.oasis.builder;

/**
 * Building (a part of) an OASIS DSS-X verification report failed.
 */
public class BuilderException extends Exception {

	private static final long serialVersionUID = 1L;

	public BuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuilderException(Throwable cause) {
		super(cause);
	}

}
