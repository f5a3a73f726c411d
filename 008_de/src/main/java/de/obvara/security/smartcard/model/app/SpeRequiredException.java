/*
 * Card application exception with no status word that marks its cause as a KnownReason and reports
 * a fixed localized message from the package bundle.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.MessageBundle;

public class SpeRequiredException extends CardApplicationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public SpeRequiredException() {
		super();
		initCause(new KnownReason());
	}

	@Override
	public String getLocalizedMessage() {
		return Msg.getString("SpeRequiredException.message"); //$NON-NLS-1$
	}

}
