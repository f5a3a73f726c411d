package de.obvara.security.extension;

import de.obvara.security.extension.common.DefaultExtensionRegistry;

/**
 * Access to the one {@link IX509ExtensionRegistry} of the program, a
 * {@link DefaultExtensionRegistry} created on first use.
 */
public class X509ExtensionRegistry {

	private static IX509ExtensionRegistry Instance;

	public static synchronized IX509ExtensionRegistry get() {
		if (Instance == null) {
			Instance = new DefaultExtensionRegistry();
		}
		return Instance;
	}

	private X509ExtensionRegistry() {
	}
}
