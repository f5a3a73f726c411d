package de.obvara.pdf.layout.parser;

/**
 * Thrown if parsing fails.
 */
public class PDLParseException extends Exception {

	/**
	 * Constructor for PDLParseException.
	 */
	public PDLParseException() {
		// This is checked, so every method that lays out elements or handles overflow lists it in
		// its throws clause.
		super();
	}

	/**
	 * Constructor for PDLParseException.
	 * 
	 * @param message
	 */
	public PDLParseException(String message) {
		super(message);
	}

	/**
	 * Constructor for PDLParseException.
	 * 
	 * @param message
	 * @param cause
	 */
	public PDLParseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for PDLParseException.
	 * 
	 * @param cause
	 */
	public PDLParseException(Throwable cause) {
		super(cause);
	}
}
