/*
 * Keeps no state of its own and stores card product factories in the global BeanContainer under
 * their ids. Listing asks the container for every bean of the factory type.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.bean.BeanContainer;

import java.util.List;

/**
 * The basic implementation of a {@link ICardProductOutlet}.
 * <p>
 * Factories are registered with the {@link BeanContainer}.
 */
public class StandardCardProductOutlet implements ICardProductOutlet {

	@Override
	public ICardProductFactory[] getCardProductFactories() {
		List list = BeanContainer.get().lookupBeans(ICardProductFactory.class);
		// The array is sized to the list, so toArray fills it and returns it.
		return (ICardProductFactory[]) list.toArray(new ICardProductFactory[list
				.size()]);
	}

	@Override
	public void registerCardProductFactory(ICardProductFactory factory) {
		// Beans are keyed by factory id, so the id must be set before registering.
		BeanContainer.get().registerBean(factory.getId(), factory);
	}

	@Override
	public void unregisterCardProductFactory(ICardProductFactory factory) {
		// Removes by id only, so whatever bean is registered under that id is removed, even if it
		// is not the factory passed in.
		BeanContainer.get().unregisterBean(factory.getId());
	}

}
