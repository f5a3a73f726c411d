package de.obvara.pdf.parser;

/**
 * A problem that makes the document unreadable.
 */
public class COSLoadError extends COSLoadException {

	private static final long serialVersionUID = 1L;

	public COSLoadError(String message) {
		super(message);
	}

	public COSLoadError(String message, Throwable cause) {
		super(message, cause);
	}
}
