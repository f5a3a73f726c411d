package de.obvara.pdf.content;

/**
 * A minor problem in a content stream (e.g. an unknown operator). The interpreter hands it to
 * its {@link ICSExceptionHandler}; the default handler ignores it.
 */
public class CSWarning extends CSException {

	private static final long serialVersionUID = 1L;

	public CSWarning(String message) {
		super(message);
	}

	public CSWarning(String message, Throwable cause) {
		super(message, cause);
	}
}
