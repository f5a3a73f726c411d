package de.obvara.tools.locator;

import java.io.IOException;

/**
 * Creates transient locators in memory, named like the locator they stand
 * in for.
 */
public class PlainTransientLocatorFactory implements ITransientLocatorFactory {

	public ILocator createLocator(ILocator locator) throws IOException {
		String name = locator == null ? "transient" : locator.getName();
		return new ByteArrayLocator(null, name);
	}

}
