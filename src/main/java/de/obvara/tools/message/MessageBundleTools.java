package de.obvara.tools.message;

/**
 * Obtains the {@link MessageBundle} of a package: the resource bundle
 * <code>&lt;package&gt;.messages</code> beside the class.
 */
public class MessageBundleTools {

	static public MessageBundle getMessageBundle(Class<?> clazz) {
		return new MessageBundle(clazz.getPackageName() + ".messages", clazz.getClassLoader());
	}

	private MessageBundleTools() {
	}

}
