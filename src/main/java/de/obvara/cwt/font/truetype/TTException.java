package de.obvara.cwt.font.truetype;

/**
 * A TrueType font file is malformed or uses a feature that is not supported.
 */
public class TTException extends Exception {

	public TTException(String message) {
		super(message);
	}

	public TTException(String message, Throwable cause) {
		super(message, cause);
	}
}
