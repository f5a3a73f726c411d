package de.obvara.tools.locator;

/**
 * Selects children of a locator by name.
 */
public interface ILocatorNameFilter {

	public boolean accept(ILocator parent, String name);

}
