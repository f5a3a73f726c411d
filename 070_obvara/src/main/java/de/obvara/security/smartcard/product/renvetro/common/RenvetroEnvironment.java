/*
 * Holds one process-wide setting that decides whether placeholder certificates are shown, and
 * keeps that setting in a preferences node. The constructor calls install, which restores the flag
 * from preferences. getPreferences builds the node on first use, and createPreferences writes the
 * default value false under the "DEFAULT" restriction first. isShowCertificate combines the flag
 * with the issuer-name test in isPlaceholderCertificate. preferencesStore writes nothing, so
 * setShowPlaceholderCertificate changes only the flag in memory.
 */
package de.obvara.security.smartcard.product.renvetro.common;

import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

import javax.security.auth.x500.X500Principal;

public class RenvetroEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {
	public static final String PREF_SHOWPLACEHOLDER = "showPlaceholder";

	/**
	 * Shared instance, created when the class loads; constructing it already reads preferences
	 * through install.
	 */
	private static RenvetroEnvironment ACTIVE = new RenvetroEnvironment();

	public static RenvetroEnvironment get() {
		return ACTIVE;
	}

	private boolean showPlaceholderCertificate = false;

	private IPreferences preferences;

	public RenvetroEnvironment() {
		install();
	}

	protected IPreferences createPreferences() {
		String prefsName = getPreferencesName();
		IPreferences prefs = PreferencesFactory.get().getRoot()
				.node(prefsName);
		preferencesInit(prefs.restrict("DEFAULT"));
		return prefs;
	}

	final public IPreferences getPreferences() {
		// The node is created on the first call and reused on every later call.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.smartcard/product/renvetro";
	}

	protected void install() {
		preferencesRestore();
	}

	public boolean isPlaceholderCertificate(CardHolderCertificate certificate) {
		if (certificate == null) {
			return false;
		}
		X500Principal principal = certificate.getIssuerX500Principal();
		if (principal != null) {
			// Lowercasing makes the match case-insensitive: an issuer "CN=NKS CA 5,O=X" becomes
			// "cn=nks ca 5,o=x", which contains "nks ca", so the result is true.
			String name = principal.getName().toLowerCase();
			return name.indexOf("tks ca") >= 0 || name.indexOf("nks ca") >= 0;
		}
		return false;
	}

	public boolean isShowCertificate(CardHolderCertificate certificate) {
		// With the flag false, a placeholder certificate is hidden and any other certificate is
		// shown; with the flag true, every certificate is shown, null included.
		return showPlaceholderCertificate
				|| !isPlaceholderCertificate(certificate);
	}

	public boolean isShowPlaceholderCertificate() {
		return showPlaceholderCertificate;
	}

	protected void preferencesInit(IPreferences prefs) {
		prefs.put(PREF_SHOWPLACEHOLDER, false);
	}

	public void preferencesRestore() {
		// The current field value (false right after construction) is the fallback when the key is
		// absent.
		setShowPlaceholderCertificate(getPreferences().getBoolean(
				PREF_SHOWPLACEHOLDER, isShowPlaceholderCertificate()));
	}

	public void preferencesStore() {
	}

	public void setShowPlaceholderCertificate(boolean showPlaceholderCertificate) {
		this.showPlaceholderCertificate = showPlaceholderCertificate;
	}
}
