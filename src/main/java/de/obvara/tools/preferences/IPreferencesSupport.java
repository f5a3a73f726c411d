package de.obvara.tools.preferences;

/**
 * An object that keeps settings in an {@link IPreferences} node.
 */
public interface IPreferencesSupport {

	public IPreferences getPreferences();
}
