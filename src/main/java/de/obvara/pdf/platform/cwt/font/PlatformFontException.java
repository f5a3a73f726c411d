package de.obvara.pdf.platform.cwt.font;

/**
 * The font program of a PDF font cannot be found or read.
 */
public class PlatformFontException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlatformFontException(String message) {
		super(message);
	}

	public PlatformFontException(String message, Throwable cause) {
		super(message, cause);
	}
}
