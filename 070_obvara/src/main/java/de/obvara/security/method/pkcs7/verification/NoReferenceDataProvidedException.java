/*
 * Checked exception with no detail or cause of its own; getLocalizedMessage reads a fixed key from
 * the package message bundle on each call.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.tools.message.MessageBundle;

public class NoReferenceDataProvidedException extends Exception {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	public NoReferenceDataProvidedException() {
	}

	@Override
	public String getLocalizedMessage() {
		return Msg.getString("NoReferenceDataProvidedException.message"); //$NON-NLS-1$
	}
}
