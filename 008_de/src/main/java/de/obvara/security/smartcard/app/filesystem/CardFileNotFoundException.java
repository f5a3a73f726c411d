package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.message.MessageBundle;

/**
 * The requested file was not found.
 */
public class CardFileNotFoundException extends CardStatusCodeException {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param sw1
	 * @param sw2
	 */
	public CardFileNotFoundException(int sw1, int sw2) {
		super(sw1, sw2);
	}

	/**
	 * The text comes only from the bundle, so it is the same for every status word pair; sw1 and
	 * sw2 stay available through the superclass.
	 */
	@Override
	public String getLocalizedMessage() {
		return Msg.getString("CardFileNotFoundException.message"); //$NON-NLS-1$
	}

}
