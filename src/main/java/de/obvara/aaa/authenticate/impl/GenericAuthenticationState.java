package de.obvara.aaa.authenticate.impl;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.IArgs;

/**
 * The authentication state of modules that keep nothing beyond the common state.
 */
public class GenericAuthenticationState extends CommonAuthenticationState {

	public GenericAuthenticationState(CommonAuthenticationContext context,
			IConversation<CommonAuthenticationState> conversation, IArgs args) {
		super(context, conversation, args);
	}

}
