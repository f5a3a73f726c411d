package de.obvara.tools.locator;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.io.IOException;

/**
 * Creates a temporary locator to stand in for another one while it is
 * worked on.
 */
@ServiceImplementation(PlainTransientLocatorFactory.class)
public interface ITransientLocatorFactory {

	public ILocator createLocator(ILocator locator) throws IOException;

}
