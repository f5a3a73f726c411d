package de.obvara.pdf.font.outlet;

/**
 * A font factory could not make the font asked for.
 */
public class FontFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FontFactoryException(String message) {
		super(message);
	}

	public FontFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
