package de.obvara.tools.preferences;

/**
 * An object whose state is read from and written to its preferences on demand.
 */
public interface IPreferencesSyncher {

	/**
	 * Read the state from the preferences.
	 */
	public void preferencesRestore();

	/**
	 * Write the state to the preferences.
	 */
	public void preferencesStore();
}
