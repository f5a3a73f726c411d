package de.obvara.tools.message;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Obtains the {@link IMessageBundleFactory}: the one registered in the {@link ServiceLocator},
 * else one making plain {@link MessageBundle}s.
 */
public class MessageBundleFactory {

	static private final IMessageBundleFactory DEFAULT = new BasicMessageBundleFactory();

	static public IMessageBundleFactory get() {
		try {
			IMessageBundleFactory factory = ServiceLocator.get().get(IMessageBundleFactory.class);
			if (factory != null) {
				return factory;
			}
		} catch (RuntimeException e) {
			// none registered
		}
		return DEFAULT;
	}

	private MessageBundleFactory() {
	}

}
