package de.obvara.tools.message;

import java.util.Set;

/**
 * Obtains the {@link IMessageBundle} of a package or class.
 * <p>
 * The bundles come from the {@link MessageBundleFactory} in use when a text is looked up, so a
 * factory registered after a bundle was obtained (as at application start) still applies.
 */
public class MessageTools {

	/**
	 * A bundle that asks the current factory for its bundle on each lookup.
	 */
	static private class FactoryMessageBundle implements IMessageBundle {

		private final ClassLoader classLoader;

		private final String name;

		private IMessageBundleFactory factory;

		private IMessageBundle bundle;

		FactoryMessageBundle(String name, ClassLoader classLoader) {
			this.name = name;
			this.classLoader = classLoader;
		}

		synchronized IMessageBundle getBundle() {
			IMessageBundleFactory current = MessageBundleFactory.get();
			if (bundle == null || current != factory) {
				IMessageBundle created = current.getMessageBundle(name, classLoader);
				bundle = created == null ? new MessageBundle(name, classLoader) : created;
				factory = current;
			}
			return bundle;
		}

		@Override
		public Set<String> getCodes() {
			return getBundle().getCodes();
		}

		@Override
		public String getPattern(String key) {
			return getBundle().getPattern(key);
		}

		@Override
		public String getString(String key, Object... args) {
			return getBundle().getString(key, args);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * A factory whose bundles take a key's text from the bundle of <code>first</code> and, where
	 * it has none, from that of <code>second</code>. A <code>null</code> factory is left out.
	 */
	static public IMessageBundleFactory combineFactory(IMessageBundleFactory first,
			IMessageBundleFactory second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		return (name, classLoader) -> new CompositeMessageBundle(
				first.getMessageBundle(name, classLoader), second.getMessageBundle(name, classLoader));
	}

	/**
	 * The message for <code>key</code> in the bundle of the package of <code>clazz</code>.
	 */
	static public IMessage getMessage(Class<?> clazz, String key, Object... args) {
		return getMessageBundle(clazz).getMessage(key, args);
	}

	/**
	 * The bundle <code>&lt;package&gt;.messages</code> beside <code>clazz</code>.
	 */
	static public IMessageBundle getMessageBundle(Class<?> clazz) {
		return getMessageBundle(clazz.getPackageName() + ".messages", clazz.getClassLoader());
	}

	static public IMessageBundle getMessageBundle(String name, ClassLoader classLoader) {
		return new FactoryMessageBundle(name, classLoader);
	}

	private MessageTools() {
	}

}
