package de.obvara.security.app.crypt.symmetric.common;

/**
 * A singleton access path to the global symmetric crypt handler registry.
 * 
 *
 */
public class SymmetricCryptHandlerRegistry {

	private static ISymmetricCryptHandlerRegistry Active;

	public static ISymmetricCryptHandlerRegistry get() {
		if (Active == null) {
			Active = new DefaultSymmetricCryptHandlerRegistry();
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
