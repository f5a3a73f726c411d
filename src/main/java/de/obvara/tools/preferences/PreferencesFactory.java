package de.obvara.tools.preferences;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the active {@link IPreferencesFactory}: the one put into the
 * {@link ServiceLocator} (for example the Spring configured one), or else the default named by
 * {@link IPreferencesFactory}.
 */
public class PreferencesFactory {

	static public IPreferencesFactory get() {
		return ServiceLocator.get().get(IPreferencesFactory.class);
	}

	private PreferencesFactory() {
		super();
	}
}
