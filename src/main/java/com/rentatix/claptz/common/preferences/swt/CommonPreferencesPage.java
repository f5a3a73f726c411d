package com.rentatix.claptz.common.preferences.swt;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * A page of the preferences dialog. It edits a preferences node ({@link #createPreferences()}, by
 * default the node named after the page class); a commit writes the node to its store.
 */
public abstract class CommonPreferencesPage extends CommonPropertiesPage<Object> {

	static private final Logger Log = Logger.getLogger(CommonPreferencesPage.class.getName());

	private IPreferences preferences;

	protected CommonPreferencesPage(String label) {
		super(label);
	}

	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getRoot().node("/" + getClass().getName().replace('.', '/')); //$NON-NLS-1$
	}

	public IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * Writes the preferences; a store failure is logged, the values stay set.
	 */
	@Override
	protected boolean pageCommit() {
		try {
			getPreferences().flush();
		} catch (Exception e) {
			Log.log(Level.WARNING, "cannot store preferences", e); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * A preferences page is not about an object; it is always offered.
	 */
	@Override
	public boolean supports(com.rentatix.claptz.common.settings.ISettingsContext context) {
		return true;
	}
}
