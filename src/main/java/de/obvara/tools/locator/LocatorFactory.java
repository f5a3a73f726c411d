package de.obvara.tools.locator;

/**
 * Access to the application's {@link ILocatorFactory}.
 */
public class LocatorFactory {

	private static final ILocatorFactory ACTIVE = BasicLocatorFactory.get();

	/**
	 * The shared factory ({@link BasicLocatorFactory}).
	 */
	public static ILocatorFactory get() {
		return ACTIVE;
	}

	private LocatorFactory() {
	}

}
