package de.obvara.tools.locator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks its factories in order and returns the first locator that exists. If
 * none exists, the first locator created is returned; if no factory created
 * one, the name is not found.
 */
public class LookupLocatorFactory implements ILocatorFactory {

	private final List<ILocatorFactory> factories = new ArrayList<>();

	public LookupLocatorFactory() {
	}

	public LookupLocatorFactory(ILocatorFactory[] factories) {
		this.factories.addAll(Arrays.asList(factories));
	}

	public void addLocatorFactory(ILocatorFactory factory) {
		factories.add(factory);
	}

	public ILocator createLocator(String name) throws IOException {
		ILocator first = null;
		for (ILocatorFactory factory : factories) {
			ILocator locator;
			try {
				locator = factory.createLocator(name);
			} catch (FileNotFoundException e) {
				continue;
			}
			if (locator == null) {
				continue;
			}
			if (locator.exists()) {
				return locator;
			}
			if (first == null) {
				first = locator;
			}
		}
		if (first == null) {
			throw new FileNotFoundException("'" + name + "' not found");
		}
		return first;
	}

}
