package de.obvara.aaa.user;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access the current user provider.
 * 
 * The current {@link IUserProvider} may vary depending on the modules loaded.
 */
@SingletonProvider
final public class UserProvider {

	/**
	 * The provider is resolved on each call, so the result follows whatever implementation is
	 * currently registered.
	 */
	static public IUserProvider get() {
		return ServiceLocator.get().get(IUserProvider.class);
	}

	/**
	 * Only static access is intended; this class cannot be instantiated.
	 */
	private UserProvider() {
		super();
	}

}
