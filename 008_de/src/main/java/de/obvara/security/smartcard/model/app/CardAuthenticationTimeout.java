/*
 * Authentication exception for a timeout: it carries status word 64 00 and reports a fixed
 * localized message instead of the stored one.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.MessageBundle;

public class CardAuthenticationTimeout extends CardAuthenticationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public CardAuthenticationTimeout() {
		super(0x64, 0);
	}

	@Override
	public String getLocalizedMessage() {
		return Msg.getString("CardAuthenticationTimeout.message"); //$NON-NLS-1$
	}

}
