/*
 * Reads the ProNEXT signing settings from the shared preferences tree through one shared instance.
 * The node is looked up again on each call, so a changed value is seen at the next read.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The preferences of the ProNEXT devices (node "de.obvara.prefs.security.pronext"):
 * signatureHashAlgorithm (default SHA-256).
 */
public class ProNEXTDevicePreferences {

	public static final String PREFERENCES_NAME = "de.obvara.prefs.security.pronext";

	public static final String PREF_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm";

	public static final String DEFAULT_SIGNATURE_HASH_ALGORITHM = "SHA-256";

	private static final ProNEXTDevicePreferences INSTANCE = new ProNEXTDevicePreferences();

	public static ProNEXTDevicePreferences get() {
		return INSTANCE;
	}

	protected ProNEXTDevicePreferences() {
	}

	protected IPreferences getPreferences() {
		return PreferencesFactory.get().getRoot().node(PREFERENCES_NAME);
	}

	public String getSignatureHashAlgorithm() {
		// Falls back to SHA-256 when the node has no value for the key.
		return getPreferences().get(PREF_SIGNATURE_HASH_ALGORITHM,
				DEFAULT_SIGNATURE_HASH_ALGORITHM);
	}
}
