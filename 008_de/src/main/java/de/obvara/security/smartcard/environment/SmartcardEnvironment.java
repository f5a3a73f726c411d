/*
 * Holds smartcard settings (signature hash algorithm, the SPE enforce and disable flags, and two
 * SPE timeouts) and mirrors them to a preferences node. Constructing an instance makes it the one
 * returned by get() and immediately loads the stored values into its fields. preferencesStore
 * writes the current fields back. The preferences node is created lazily on first use, and that is
 * also when defaults are written into its "DEFAULT" restriction.
 */
package de.obvara.security.smartcard.environment;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

public class SmartcardEnvironment implements IPreferencesSupport, IPreferencesSyncher {
	public final static String PREF_ENFORCESPE = "enforceSPE"; //$NON-NLS-1$
	public final static String PREF_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm"; //$NON-NLS-1$
	public final static String PREF_DISABLESPE = "disableSPE"; //$NON-NLS-1$
	public final static String PREF_SPETIMEOUT = "speTimeout"; //$NON-NLS-1$
	public final static String PREF_SPETIMEOUTAFTERFIRSTKEYPRESS = "speTimeoutAfterFirstKeyPress"; //$NON-NLS-1$

	public final static int DEFAULT_SPE_TIMEOUT = 30;
	public final static int DEFAULT_SPE_TIMEOUTAFTERFIRSTKEYPRESS = 10;

	/**
	 * The last constructed environment; get() returns null until a constructor has run.
	 */
	private static SmartcardEnvironment ACTIVE;

	public static SmartcardEnvironment get() {
		return ACTIVE;
	}

	protected static void set(SmartcardEnvironment activeEnvironment) {
		SmartcardEnvironment.ACTIVE = activeEnvironment;
	}

	/**
	 * On restore, the hash algorithm and disableSPE fall back to their current field values.
	 * enforceSPE falls back to the negated disableSPE, and the timeouts fall back to the
	 * constants, so the field initializers below matter only where restore uses the field.
	 */
	private String signatureHashAlgorithm;

	private boolean enforceSPE = true;
	private boolean disableSPE = false;

	private int speTimeout = DEFAULT_SPE_TIMEOUT;
	private int speTimeoutAfterFirstKeyPress = DEFAULT_SPE_TIMEOUTAFTERFIRSTKEYPRESS;

	private IPreferences preferences;

	public SmartcardEnvironment() {
		super();
		set(this);
		// set(this) has already made the instance visible through get(), and install now reads the
		// preferences before the constructor returns.
		install();
	}

	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		// Subclasses choose the node under the factory root by overriding getPreferencesName.
		final IPreferences preferencesRoot = PreferencesFactory.get().getRoot().node(name);
		// Defaults are written once per instance, because getPreferences caches the node this
		// method returns.
		preferencesInit(preferencesRoot.restrict("DEFAULT"));

		return preferencesRoot;
	}

	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.smartcard"; //$NON-NLS-1$
	}

	public String getSignatureHashAlgorithm() {
		return signatureHashAlgorithm;
	}

	public int getSpeTimeout() {
		return speTimeout;
	}

	public int getSpeTimeoutAfterFirstKeyPress() {
		return speTimeoutAfterFirstKeyPress;
	}

	protected void install() {
		preferencesRestore();
	}

	public boolean isDisableSPE() {
		return disableSPE;
	}

	public boolean isEnforceSPE() {
		return enforceSPE;
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_ENFORCESPE, true);
		preferences.put(PREF_DISABLESPE, false);
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, "SHA512");
	}

	@Override
	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		setSignatureHashAlgorithm(
				preferences.get(PREF_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm()));
		setDisableSPE(preferences.getBoolean(PREF_DISABLESPE, isDisableSPE()));
		// disableSPE must be restored first. With no stored enforce value, enforceSPE becomes the
		// negation of the restored disableSPE, e.g. a stored disableSPE=true gives
		// enforceSPE=false.
		setEnforceSPE(preferences.getBoolean(PREF_ENFORCESPE, !isDisableSPE()));
		setSpeTimeout(preferences.getInt(PREF_SPETIMEOUT, SmartcardEnvironment.DEFAULT_SPE_TIMEOUT));
		setSpeTimeoutAfterFirstKeyPress(preferences.getInt(PREF_SPETIMEOUTAFTERFIRSTKEYPRESS,
				SmartcardEnvironment.DEFAULT_SPE_TIMEOUTAFTERFIRSTKEYPRESS));
	}

	@Override
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		preferences.putBoolean(PREF_ENFORCESPE, isEnforceSPE());
		preferences.putBoolean(PREF_DISABLESPE, isDisableSPE());
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm());
		preferences.putInt(PREF_SPETIMEOUT, getSpeTimeout());
		preferences.putInt(PREF_SPETIMEOUTAFTERFIRSTKEYPRESS, getSpeTimeoutAfterFirstKeyPress());
	}

	public void setDisableSPE(boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	public void setEnforceSPE(boolean enforceSPE) {
		this.enforceSPE = enforceSPE;
	}

	public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		this.signatureHashAlgorithm = signatureHashAlgorithm;
	}

	public void setSpeTimeout(int speTimeout) {
		this.speTimeout = speTimeout;
	}

	public void setSpeTimeoutAfterFirstKeyPress(int speTimeoutAfterFirstKeyPress) {
		this.speTimeoutAfterFirstKeyPress = speTimeoutAfterFirstKeyPress;
	}
}
