package de.obvara.tools.preferences;

import de.obvara.tools.preferences.common.ScopedPreferencesFactory;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Supplies the preferences tree. The active factory is the {@link de.obvara.tools.servicelocator.ServiceLocator} service of this
 * type (see {@link PreferencesFactory#get()}); without one registered, a
 * {@link ScopedPreferencesFactory} that keeps values in memory.
 */
@ServiceImplementation(ScopedPreferencesFactory.class)
public interface IPreferencesFactory {

	/**
	 * The node of the application's main preferences.
	 */
	public IPreferences getMain();

	public IPreferences getRoot();
}
