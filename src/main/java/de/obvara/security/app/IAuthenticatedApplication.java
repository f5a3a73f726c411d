package de.obvara.security.app;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;

/**
 * An application that needs authentication (PIN, password) before use. Authentication runs as a
 * conversation, so the caller may wait for it or continue asynchronously.
 */
public interface IAuthenticatedApplication extends IApplication {

	/**
	 * Start authenticating; the conversation completes when the application is authenticated,
	 * or fails with an {@link AuthenticationException}.
	 */
	IConversation<Void> authenticate();

	/**
	 * Set (or clear with null) the secret used for the next authentication.
	 */
	void setAuthenticationPin(Secret pin);
}
