package de.obvara.pdf.parser;

/**
 * A document could not be read (or a problem was found while reading it).
 */
public class COSLoadException extends Exception {

	private static final long serialVersionUID = 1L;

	public COSLoadException(String message) {
		super(message);
	}

	public COSLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	public COSLoadException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
