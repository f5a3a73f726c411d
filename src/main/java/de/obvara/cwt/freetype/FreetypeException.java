package de.obvara.cwt.freetype;

/**
 * A font program or one of its glyphs could not be read.
 */
public class FreetypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public FreetypeException(String message) {
		super(message);
	}

	public FreetypeException(String message, Throwable cause) {
		super(message, cause);
	}
}
