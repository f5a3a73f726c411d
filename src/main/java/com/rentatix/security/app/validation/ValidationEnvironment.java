package com.rentatix.security.app.validation;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The desktop's validation settings, kept in the preferences node
 * {@code /com.rentatix.prefs.security.validation}.
 */
public class ValidationEnvironment {

	static public final String PREFS_NODE = "/com.rentatix.prefs.security.validation"; //$NON-NLS-1$

	/**
	 * The Common PKI qualification profile chosen in the preferences (key
	 * {@value CommonPKIProfile#ARG_QUALIFICATION_PROFILE}), else the default.
	 */
	static public CommonPKIProfile getCommonPKIProfile() {
		IPreferences prefs = PreferencesFactory.get().getRoot().node(PREFS_NODE);
		IArgs args = Args.create();
		String id = prefs.get(CommonPKIProfile.ARG_QUALIFICATION_PROFILE);
		if (id != null) {
			args.put(CommonPKIProfile.ARG_QUALIFICATION_PROFILE, id);
		}
		return CommonPKIProfile.get(args);
	}

	private ValidationEnvironment() {
	}
}
