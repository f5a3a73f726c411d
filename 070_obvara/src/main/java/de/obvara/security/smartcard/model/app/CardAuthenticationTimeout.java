/*
 * Authentication failure fixed to status 0x64 0x00, whose localized message comes from its own
 * bundle key rather than the parent's status-based lookup.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.MessageBundle;

/**
 * An authentication timeout.
 * 
 */
public class CardAuthenticationTimeout extends CardAuthenticationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public CardAuthenticationTimeout() {
		// With this status, getRetriesLeft returns -1 and isAuthenticationCanceled returns false.
		super(0x64, 0x00);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	public String getLocalizedMessage() {
			return Msg.getString("CardAuthenticationTimeout.message"); //$NON-NLS-1$
	}
}
