package de.obvara.security.app;

import de.obvara.tools.message.MessageBundle;

/**
 * A security application detected manipulation with security data.
 * 
 */
public class ManipulationException extends SecurityApplicationException {

	public static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getMessage() {
		return Msg.getString("ManipulationException.Message"); //$NON-NLS-1$
	}
}
