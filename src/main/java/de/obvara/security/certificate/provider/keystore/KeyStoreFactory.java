package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.locator.ILocator;

/**
 * Creates the {@link IKeyStore} for a key store file; its format follows the file type.
 */
public class KeyStoreFactory {

	private static final KeyStoreFactory Instance = new KeyStoreFactory();

	static public KeyStoreFactory get() {
		return Instance;
	}

	protected KeyStoreFactory() {
		super();
	}

	public IKeyStore create(ILocator locator) {
		return new KeyStoreFacade(locator);
	}
}
