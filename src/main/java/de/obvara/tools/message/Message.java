package de.obvara.tools.message;

/**
 * A message of a key and its arguments in a bundle. The bundle is given, or is that of an
 * {@link IMessageBundleSupport}, or that of the package of the source object's class.
 */
public class Message implements IMessage {

	private final Object[] args;

	private final String key;

	private final Object source;

	/**
	 * @param source an {@link IMessageBundle}, an {@link IMessageBundleSupport} or any object whose
	 *            package bundle holds the text
	 */
	public Message(Object source, String key, Object... args) {
		this.source = source;
		this.key = key;
		this.args = args;
	}

	/**
	 * The text.
	 */
	public String get() {
		return getMessageBundle().getString(key, args);
	}

	public Object[] getArgs() {
		return args;
	}

	public String getKey() {
		return key;
	}

	protected IMessageBundle getMessageBundle() {
		if (source instanceof IMessageBundle) {
			return (IMessageBundle) source;
		}
		if (source instanceof IMessageBundleSupport) {
			IMessageBundle bundle = ((IMessageBundleSupport) source).getMessageBundle();
			if (bundle != null) {
				return bundle;
			}
		}
		Class<?> clazz = source instanceof Class ? (Class<?>) source : source.getClass();
		return MessageTools.getMessageBundle(clazz);
	}

	@Override
	public String getString() {
		return get();
	}

	@Override
	public String toString() {
		return get();
	}

}
