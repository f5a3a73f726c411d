package de.obvara.security.smartcard.model.app;

/**
 * The exception that is thrown, when card reset occurs.
 */
public class CardApplicationCardReset extends CardApplicationException {

	/**
	 * Constructs a <code>CardApplicationCardReset</code> with no specific
	 * detail message.
	 */
	public CardApplicationCardReset() {
		super();
	}

	/**
	 * Constructs a <code>CardApplicationCardReset</code> with the specified
	 * detail message.
	 * 
	 * @param message
	 *            a String that contains a detailed message
	 */
	public CardApplicationCardReset(String message) {
		super(message);
	}

	/**
	 * Constructs a <code>CardApplicationCardReset</code> with the specified
	 * detail message.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            containing the nested exception
	 */
	public CardApplicationCardReset(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a <code>CardApplicationCardReset</code> with a cause.
	 * 
	 * @param cause
	 *            nested exception
	 */
	public CardApplicationCardReset(Throwable cause) {
		// CardApplicationException.create builds this from a CardReset cause, and
		// basicResetFileSystem rethrows this type instead of ignoring it.
		super(cause);
	}

}
