package de.obvara.security.smartcard.model.app;

/**
 * The card was removed or cannot be reached any more.
 */
public class CardApplicationCardUnavailable extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public CardApplicationCardUnavailable(Throwable cause) {
		super(cause);
	}

}
