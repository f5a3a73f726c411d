/*
 * Authentication failure fixed to status 0x64 0x01, the pair that
 * CardAuthenticationException.create turns into this type; its message comes from a fixed bundle
 * key.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.MessageBundle;

/**
 * An authentication was canceled by the user.
 * 
 */
public class CardAuthenticationCanceledException extends CardAuthenticationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public CardAuthenticationCanceledException() {
		super(0x64, 1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	public String getLocalizedMessage() {
		// Replaces the parent's status-based lookup, so the same text appears even after setSw1 or
		// setSw2.
		return Msg.getString("CardAuthenticationCanceledException.message"); //$NON-NLS-1$
	}
}
