/*
 * Exception for a cancelled card authentication: it carries status word 64 01 and always reports a
 * fixed localized message from the package bundle.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.MessageBundle;

public class CardAuthenticationCanceledException extends
		CardAuthenticationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public CardAuthenticationCanceledException() {
		super(0x64, 0x01);
	}

	@Override
	public String getLocalizedMessage() {
		return Msg.getString("CardAuthenticationCanceledException.message"); //$NON-NLS-1$
	}

}
