package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

/**
 * A specific
 * {@link de.obvara.security.smartcard.model.app.CardApplicationException}
 * signaling that a file was not found on the target file system.
 * 
 */
public class CardFileNotFoundException extends CardApplicationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * The status words go to the superclass. The message text always comes from the bundle,
	 * whatever they are.
	 */
	public CardFileNotFoundException(int sw1, int sw2) {
		super(sw1, sw2);
	}

	@Override
	public String getLocalizedMessage() {
		return Msg.getString("CardFileNotFoundException.message"); //$NON-NLS-1$
	}

}
