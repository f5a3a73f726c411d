package de.obvara.tools.message;

/**
 * Obtains the {@link IMessageBundle} of a package or class.
 */
public class MessageTools {

	static public IMessageBundle getMessageBundle(Class<?> clazz) {
		return MessageBundleTools.getMessageBundle(clazz);
	}

	private MessageTools() {
	}

}
