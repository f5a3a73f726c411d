package de.obvara.security.device.ais.util;

import de.obvara.tools.conversation.IConversation;

import java.net.URI;

/**
 * Remembers where a conversation's browser redirect (OAuth2 callback) goes next. The same helper
 * as the CSC device's {@link de.obvara.security.device.csc.util.Conversations}, to which it hands
 * on, so both callbacks see one redirection attribute.
 */
public class Conversations {

	public static URI getRedirection(IConversation<?> conversation) {
		return de.obvara.security.device.csc.util.Conversations
				.getRedirection(conversation);
	}

	public static void removeRedirection(IConversation<?> conversation) {
		de.obvara.security.device.csc.util.Conversations
				.removeRedirection(conversation);
	}

	public static void setRedirection(IConversation<?> conversation, URI target) {
		de.obvara.security.device.csc.util.Conversations.setRedirection(
				conversation, target);
	}

	private Conversations() {
	}
}
