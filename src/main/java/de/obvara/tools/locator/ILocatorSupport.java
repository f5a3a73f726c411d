package de.obvara.tools.locator;

/**
 * An object that has an {@link ILocator}.
 */
public interface ILocatorSupport {

	public ILocator getLocator();

}
