package de.obvara.pdf.content;

/**
 * An error in a content stream (an operation that cannot be performed, e.g. wrong operands). The
 * interpreter hands it to its {@link ICSExceptionHandler}; the default handler throws it.
 */
public class CSError extends CSException {

	private static final long serialVersionUID = 1L;

	public CSError(String message) {
		super(message);
	}

	public CSError(String message, Throwable cause) {
		super(message, cause);
	}
}
