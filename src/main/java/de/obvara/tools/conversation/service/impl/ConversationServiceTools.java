package de.obvara.tools.conversation.service.impl;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helpers for the conversation service: the root conversation of a zone (the one a client
 * holds) and the properties kept on it.
 */
final public class ConversationServiceTools {

	private static final Attribute ATTR_OOB_ACTIVE = new Attribute(ConversationServiceTools.class.getName() + ".oobActive");

	/**
	 * The root conversation set for a zone. Both are held weakly: the root conversation refers to
	 * its zone through its flow, so a strong value would keep the entry for ever.
	 */
	private static final Map<IZone, WeakReference<IConversation<?>>> ROOTS = new WeakHashMap<>();

	/**
	 * The root conversation of the zone that <code>conversation</code> was created in, or of the
	 * nearest zone above it that has one; <code>null</code> if there is none.
	 */
	public static IConversation<?> getRootConversation(IConversation<?> conversation) {
		if (!(conversation instanceof Conversation)) {
			return null;
		}
		synchronized (ROOTS) {
			for (IZone zone = ((Conversation<?>) conversation).getZone(); zone != null; zone = zone.getParent()) {
				WeakReference<IConversation<?>> reference = ROOTS.get(zone);
				IConversation<?> root = reference == null ? null : reference.get();
				if (root != null) {
					return root;
				}
			}
		}
		return null;
	}

	/**
	 * <code>true</code> if the step running now is out of band (see
	 * {@link #setOobActive(IConversation, boolean)}).
	 */
	public static boolean isOobActive(IConversation<?> conversation) {
		return Boolean.TRUE.equals(rootOrSelf(conversation).getAttribute(ATTR_OOB_ACTIVE));
	}

	private static IConversation<?> rootOrSelf(IConversation<?> conversation) {
		IConversation<?> root = getRootConversation(conversation);
		return root == null ? conversation : root;
	}

	/**
	 * Records on the root conversation (else on <code>conversation</code>) whether the user
	 * finishes the current step out of band, so the client knows not to wait for a redirect back.
	 */
	public static void setOobActive(IConversation<?> conversation, boolean oob) {
		rootOrSelf(conversation).setAttribute(ATTR_OOB_ACTIVE, oob);
	}

	/**
	 * Makes <code>conversation</code> the root of the current zone: conversations created in this
	 * zone or zones forked from it find it with {@link #getRootConversation(IConversation)}.
	 */
	public static void setRootConversation(IConversation<?> conversation) {
		synchronized (ROOTS) {
			ROOTS.put(Zone.getCurrent(), new WeakReference<>(conversation));
		}
	}

	private ConversationServiceTools() {
	}

}
