package de.obvara.tools.crypto;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

/**
 * An {@link ISecretStore} that keeps persistent secrets in the preferences node
 * "de.obvara.tools.crypto.secrets" (in their encoded form, see {@link Secret#getEncoded()}) and
 * all others in memory. A lookup asks memory first, then the preferences.
 */
public class PreferencesSecretStore extends SecretStore {

	static private final Logger Log = LogTools.getLogger(PreferencesSecretStore.class);

	static private final String NODE = "de.obvara.tools.crypto.secrets";

	private IPreferences preferences;

	public PreferencesSecretStore() {
		super();
	}

	@Override
	public void clearSecret(String id) {
		super.clearSecret(id);
		if (id != null && getPreferences().get(id, null) != null) {
			getPreferences().put(id, null);
			flush();
		}
	}

	/**
	 * Writes the preferences to their store; a failure leaves the change in memory only.
	 */
	protected void flush() {
		try {
			getPreferences().flush();
		} catch (BackingStoreException e) {
			Log.log(Level.WARNING, "cannot store secrets in preferences", e);
		}
	}

	protected synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot().node(NODE);
		}
		return preferences;
	}

	@Override
	public Secret getSecret(String id) {
		Secret secret = super.getSecret(id);
		if (secret != null || id == null) {
			return secret;
		}
		String encoded = getPreferences().get(id, null);
		if (encoded == null || encoded.isEmpty()) {
			return null;
		}
		return Secret.parse(encoded);
	}

	@Override
	public void setSecret(String id, Secret secret, boolean persistent) {
		if (id == null) {
			return;
		}
		if (secret == null) {
			clearSecret(id);
			return;
		}
		if (persistent) {
			super.clearSecret(id);
			getPreferences().put(id, secret.getEncoded());
			flush();
		} else {
			super.setSecret(id, secret, false);
		}
	}
}
