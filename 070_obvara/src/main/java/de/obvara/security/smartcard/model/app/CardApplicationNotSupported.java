/*
 * Reports that a requested card application class is unsupported, naming the class in the message
 * and keeping it in a field.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * Exception thrown if a card application type is not supported.
 * 
 */
public class CardApplicationNotSupported extends CardApplicationException {

	private final Class<? extends ICardApplication> cardApplicationType;

	public CardApplicationNotSupported(Class<? extends ICardApplication> cardApplicationType) {
		// The type's name is read here, so a null type fails before the field is set.
		super("card application '" + cardApplicationType.getName() + "' not supported");
		this.cardApplicationType = cardApplicationType;
	}
}
