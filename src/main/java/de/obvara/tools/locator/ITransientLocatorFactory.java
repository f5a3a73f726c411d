package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Creates a temporary locator to stand in for another one while it is
 * worked on.
 */
public interface ITransientLocatorFactory {

	public ILocator createLocator(ILocator locator) throws IOException;

}
