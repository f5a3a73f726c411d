package de.obvara.security.virtualkeystore;

/**
 * The former name of {@link JKSResolver}; it is written as a {@link JKSResolver}.
 */
public class KeyStoreResolver extends JKSResolver {

	public KeyStoreResolver() {
		super();
	}

	public KeyStoreResolver(String path, String alias) {
		super(path, alias);
	}

}
