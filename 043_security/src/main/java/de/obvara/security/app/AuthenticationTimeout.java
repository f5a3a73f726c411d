/*
 * Signals that authentication timed out. The no-argument constructor takes its text from the
 * package message bundle under the key AuthenticationTimeout.message.
 */
package de.obvara.security.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * An {@link AuthenticationException} for a timeout condition.
 */
public class AuthenticationTimeout extends AuthenticationException {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AuthenticationTimeout() {
		this(Msg.getString("AuthenticationTimeout.message")); //$NON-NLS-1$
	}

	public AuthenticationTimeout(String string) {
		super(string);
	}

	public AuthenticationTimeout(String string, Throwable exc) {
		super(string, exc);
	}
}
