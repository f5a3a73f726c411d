package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;

/**
 * <code>CardApplicationException</code>s are smart card specific exceptions
 * thrown while executing card commands.
 */
public class CardApplicationException extends Exception {

	/**
	 * Create a CardApplicationException from a given Exception. If addressed
	 * exception is a CardReset exception or a CardUnavailable exception or
	 * CardApplicationException the returning exception is an corresponding
	 * CardApplicationException. All other addressed Exceptions are wrapped into
	 * a CardApplicationException and returned. The addressed exception itself
	 * will be stored in the <code>cause</code> property.
	 * 
	 * @param cause
	 *            The original exception
	 * @return An CardApplicationException corresponding to the
	 *         <code>cause</code> given
	 */
	static public CardApplicationException create(Exception cause) {
		// Card reset and card unavailable become their own subclasses. An existing
		// CardApplicationException is returned as is rather than wrapped again. Everything else is
		// wrapped together with its message.
		if (cause instanceof CardReset) {
			return new CardApplicationCardReset(cause);
		}
		if (cause instanceof CardUnavailable) {
			return new CardApplicationCardUnavailable(cause);
		}
		if (cause instanceof CardApplicationException) {
			return (CardApplicationException) cause;
		}
		return new CardApplicationException(cause);
	}

	/**
	 * Creates an instance of <code>CardApplicationException</code>.
	 */
	public CardApplicationException() {
		super();
	}

	/**
	 * Creates an instance of <code>CardApplicationException</code> with the
	 * detail message of <code>message</code>.
	 * 
	 * @param message
	 *            A String with the detail message
	 * 
	 */
	public CardApplicationException(String message) {
		super(message);
	}

	/**
	 * Creates an instance of <code>CardApplicationException</code>.
	 * 
	 * @param cause
	 *            A Throwable
	 */
	public CardApplicationException(Throwable cause) {
		// cause must not be null; its localized message becomes the detail message.
		super(cause.getLocalizedMessage(), cause);
	}

	/**
	 * Creates an instance of <code>CardApplicationException</code> with the
	 * detail message of <code>message</code> and the
	 * <code>cause Throwable cause</code> the wrapping Exception has thrown.
	 * 
	 * @param message
	 *            A String with the detail message
	 * 
	 * @param cause
	 *            A Throwable
	 */
	public CardApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

}
