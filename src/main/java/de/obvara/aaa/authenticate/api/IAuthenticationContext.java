package de.obvara.aaa.authenticate.api;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.IArgs;

/**
 * Authenticates a subject with one authentication module. The authentication may need the user
 * (the conversation asks for a credential), so it is a conversation.
 */
public interface IAuthenticationContext extends IAuthentication {

	/**
	 * Authenticates (if not done already); the conversation ends when the subject is
	 * authenticated, fails or is canceled.
	 */
	public IConversation<Void> authenticate(IArgs authenticationArgs);

	/**
	 * Removes what {@link #authenticate(IArgs)} installed in the subject.
	 */
	public void deauthenticate();

}
