package de.obvara.security.device.csc.util;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;

import java.net.URI;

/**
 * Utility operations to work with conversations.
 */
public class Conversations {

	/**
	 * The key is prefixed with this class name so it cannot clash with other attributes stored on
	 * the same conversation.
	 */
	private static final Attribute REDIRECTION_ATTRIBUTE = new Attribute(Conversations.class.getName() + ".redirection");

	public static void setRedirection(IConversation<?> conversation, URI target) {
		rootOf(conversation).setAttribute(REDIRECTION_ATTRIBUTE, target);
	}

	/**
	 * Reads from the root, so a redirection stored on the root is visible from any conversation
	 * nested below it.
	 */
	public static URI getRedirection(IConversation<?> conversation) {
		IConversation<?> root = rootOf(conversation);
		return (URI) root.getAttribute(REDIRECTION_ATTRIBUTE);
	}

	public static void removeRedirection(IConversation<?> conversation) {
		IConversation<?> root = rootOf(conversation);
		root.removeAttribute(REDIRECTION_ATTRIBUTE);
	}

	/**
	 * The root of the given conversation, or the conversation itself if no root is known.
	 */
	private static IConversation<?> rootOf(IConversation<?> conversation) {
		IConversation<?> root = ConversationServiceTools.getRootConversation(conversation);
		// Without a known root, the conversation itself holds the attribute.
		return root != null ? root : conversation;
	}

	private Conversations() {
		// utility objects are intentionally not instantiated
	}

}
