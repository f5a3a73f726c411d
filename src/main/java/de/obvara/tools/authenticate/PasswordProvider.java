package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The process wide password provider: the {@link IPasswordProvider} put into the
 * {@link ServiceLocator} (an application with a user puts one that asks). Without one, a provider
 * that knows no password.
 */
public class PasswordProvider {

	static private final IPasswordProvider NONE = new ConstantPasswordProvider((Secret) null);

	static public IPasswordProvider get() {
		IPasswordProvider result = ServiceLocator.get().get(IPasswordProvider.class);
		return result == null ? NONE : result;
	}

	private PasswordProvider() {
	}
}
