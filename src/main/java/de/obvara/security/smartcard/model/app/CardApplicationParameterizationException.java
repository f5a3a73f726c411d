package de.obvara.security.smartcard.model.app;

/**
 * A card application was given parameters it cannot work with (for example an unsupported
 * digest algorithm); the operation may be repeated with other parameters.
 */
public class CardApplicationParameterizationException extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	public CardApplicationParameterizationException(String message) {
		super(message);
	}

	public CardApplicationParameterizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
