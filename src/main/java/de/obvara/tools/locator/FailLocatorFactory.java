package de.obvara.tools.locator;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A factory that resolves nothing: every name is not found.
 */
public class FailLocatorFactory implements ILocatorFactory {

	public ILocator createLocator(String name) throws IOException {
		throw new FileNotFoundException("'" + name + "' not found");
	}

}
