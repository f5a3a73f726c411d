/*
 * Holds one process-wide registry, created lazily as the default implementation on the first get
 * unless set installed one beforehand.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A singleton access path to the global symmetric crypt handler registry.
 * 
 *
 */
public class SymmetricCryptHandlerRegistry {

	private static ISymmetricCryptHandlerRegistry Active;

	/**
	 * Passing null to set makes the next call here build a fresh default registry.
	 */
	public static ISymmetricCryptHandlerRegistry get() {
		if (Active == null) {
			try {
				Active = new DefaultSymmetricCryptHandlerRegistry();
			} catch (ObjectCreationException e) {
				throw new IllegalStateException("no symmetric crypt handlers", e);
			}
		}
		return Active;
	}

	public static void set(ISymmetricCryptHandlerRegistry registry) {
		Active = registry;
	}

	protected SymmetricCryptHandlerRegistry() {
		super();
	}

}
