package de.obvara.security.signme.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The user texts of the sign-me integration (error labels).
 */
public final class Messages {

	private static final IMessageBundle BUNDLE = MessageTools
			.getMessageBundle(Messages.class);

	public static String getString(String key, Object... args) {
		return BUNDLE.getString(key, args);
	}

	private Messages() {
	}
}
