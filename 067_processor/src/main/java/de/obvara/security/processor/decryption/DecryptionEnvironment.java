/*
 * Single shared holder of decryption settings and the decryptor factories registered for
 * IDecryptor. Both the factories and the preferences node are looked up on first use and cached.
 * The node is named like the encryption environment's. Its "DEFAULT" restricted view is seeded
 * with auto-save off. isAutoSaveDocument and setAutoSaveDocument read and write the node, while
 * preferencesRestore and preferencesStore do nothing.
 */
package de.obvara.security.processor.decryption;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

@SingletonClass
public class DecryptionEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	private static final String PREFERENCES_NAME = "de.obvara.prefs.security.crypt"; //$NON-NLS-1$

	public static final boolean DEFAULT_AUTO_SAVE_DOCUMENTS = false;

	public static final String PREF_AUTO_SAVE_DOCUMENTS = "auto_save_document";

	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	private static final DecryptionEnvironment ACTIVE = new DecryptionEnvironment();

	public static DecryptionEnvironment get() {
		return ACTIVE;
	}

	private IFactory[] decryptorFactories;

	private IPreferences preferences;

	private DecryptionEnvironment() {
		super();
	}

	/**
	 * The defaults go into the "DEFAULT" view, while reads and writes go through the returned
	 * node.
	 */
	protected IPreferences createPreferences() {

		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		IPreferences defaultPreferences = result
				.restrict("DEFAULT");
		preferencesInit(defaultPreferences);
		return result;
	}

	public IFactory[] getDecryptorFactories() {
		// Cached after the first lookup, so factories registered later are not seen.
		if (decryptorFactories == null) {
			decryptorFactories = Outlet.get().lookupFactories(IDecryptor.class);
		}
		return decryptorFactories;
	}

	public final IPreferences getPreferences() {
		// Created on first access, which also seeds the defaults.
		if (null == preferences) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return PREFERENCES_NAME;
	}

	public boolean isAutoSaveDocument() {
		return getPreferences().getBoolean(PREF_AUTO_SAVE_DOCUMENTS,
				DEFAULT_AUTO_SAVE_DOCUMENTS);
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_AUTO_SAVE_DOCUMENTS, DEFAULT_AUTO_SAVE_DOCUMENTS);
	}

	public void preferencesRestore() {
	}

	public void preferencesStore() {
	}

	public void setAutoSaveDocument(boolean autoSave) {
		getPreferences().put(PREF_AUTO_SAVE_DOCUMENTS, autoSave);
	}
}
