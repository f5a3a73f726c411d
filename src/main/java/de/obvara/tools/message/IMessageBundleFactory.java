package de.obvara.tools.message;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Makes the message bundle of a name (as for {@link java.util.ResourceBundle}) and class loader.
 * The factory in use is registered in the ServiceLocator ({@link MessageBundleFactory#get()});
 * without one a {@link BasicMessageBundleFactory} is used.
 */
@FunctionalInterface
@ServiceImplementation(BasicMessageBundleFactory.class)
public interface IMessageBundleFactory {

	public IMessageBundle getMessageBundle(String name, ClassLoader classLoader);

}
