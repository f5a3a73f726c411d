package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Resolves a name to an {@link ILocator}.
 */
public interface ILocatorFactory {

	/**
	 * The locator for <code>name</code>. The resource need not exist, though
	 * a factory may throw {@link java.io.FileNotFoundException} instead.
	 */
	public ILocator createLocator(String name) throws IOException;

}
