package de.obvara.tools.authenticate;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The process wide credential provider: the {@link ICredentialProvider} of the
 * {@link ServiceLocator}, by default one {@link CompositeCredentialProvider}.
 */
public class CredentialProvider {

	static public ICredentialProvider get() {
		return ServiceLocator.get().get(ICredentialProvider.class);
	}

	private CredentialProvider() {
	}
}
