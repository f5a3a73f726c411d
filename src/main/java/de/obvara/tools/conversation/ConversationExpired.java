package de.obvara.tools.conversation;

/**
 * No conversation is published under a handle: it has ended and was removed, or it never existed
 * on this node.
 */
public class ConversationExpired extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String handle;

	public ConversationExpired(String handle) {
		super("conversation '" + handle + "' expired or unknown");
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}

}
