package de.obvara.security.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * An {@link AuthenticationException} for a "user canceled" condition.
 * <p>
 * In this case the user aborted the password input prompt.
 */
public class AuthenticationCanceled extends AuthenticationException {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AuthenticationCanceled() {
		// Without text, the default message is read from the package message bundle, so callers
		// that only signal a cancel need no text.
		this(Msg.getString("AuthenticationCanceled.message")); //$NON-NLS-1$
	}

	public AuthenticationCanceled(String string) {
		super(string);
	}

	public AuthenticationCanceled(String string, Throwable exc) {
		super(string, exc);
	}
}
