/*
 * Holds the data of one authentication (context, conversation, argument bag and verified
 * credential). The static helpers store one state on a conversation under a single shared
 * attribute key, so later steps of the same conversation can find it again. getAuthState casts
 * whatever is stored under that key.
 */
package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The state of one authentication: its context, its conversation, its arguments (also used to
 * report error code and message to the client) and the credential once verified.
 */
public abstract class CommonAuthenticationState {

	/**
	 * One key is used for every state, so setting a new state on the same conversation replaces
	 * the earlier one.
	 */
	private static final Attribute ATTR_AUTH_STATE = new Attribute("authState");

	public static CommonAuthenticationState getAuthState(IConversation<?> conversation) {
		return (CommonAuthenticationState) conversation.getAttribute(ATTR_AUTH_STATE);
	}

	public static void setAuthState(IConversation<?> conversation, CommonAuthenticationState state) {
		conversation.setAttribute(ATTR_AUTH_STATE, state);
	}

	private final CommonAuthenticationContext context;

	private final IConversation<CommonAuthenticationState> conversation;

	private final IArgs args;

	/**
	 * The only field that can change: it stays null until setCredential is called.
	 */
	private ICredential credential;

	protected CommonAuthenticationState(CommonAuthenticationContext context,
			IConversation<CommonAuthenticationState> conversation, IArgs args) {
		this.context = context;
		this.conversation = conversation;
		// A null args is replaced by a newly created bag, so callers can write error codes and
		// messages into getArgs without a null check.
		this.args = args == null ? Args.create() : args;
	}

	public IArgs getArgs() {
		return args;
	}

	public CommonAuthenticationContext getContext() {
		return context;
	}

	public IConversation<CommonAuthenticationState> getConversation() {
		return conversation;
	}

	public ICredential getCredential() {
		return credential;
	}

	public void setCredential(ICredential credential) {
		this.credential = credential;
	}

}
