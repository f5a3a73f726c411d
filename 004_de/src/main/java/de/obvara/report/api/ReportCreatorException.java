package de.obvara.report.api;

/**
 * An exception that may occur during report creation.
 */
public class ReportCreatorException extends Exception {

	public ReportCreatorException() {
		super();
	}

	public ReportCreatorException(String message) {
		super(message);
	}

	public ReportCreatorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Wraps a lower-level failure, such as an IOException from template lookup, keeping it as
	 * cause.
	 */
	public ReportCreatorException(Throwable cause) {
		super(cause);
	}

}
