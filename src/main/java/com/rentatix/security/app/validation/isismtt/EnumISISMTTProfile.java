package com.rentatix.security.app.validation.isismtt;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * The ISIS-MTT validation profile: the plain ISIS-MTT (Common PKI) rules, or those of the German
 * signature act (SigG), which adds the checks for weak algorithms.
 */
public class EnumISISMTTProfile extends EnumItem {

	public static final EnumMeta<EnumISISMTTProfile> META = getMeta(EnumISISMTTProfile.class);

	public static final EnumISISMTTProfile ISISMTT = new EnumISISMTTProfile("isismtt"); //$NON-NLS-1$

	public static final EnumISISMTTProfile SigG = new EnumISISMTTProfile("sigg"); //$NON-NLS-1$

	public static final String ARG_PROFILE = "isismttProfile"; //$NON-NLS-1$

	static {
		ISISMTT.setDefault();
	}

	/**
	 * The profile the args name, the default (ISIS-MTT) otherwise.
	 */
	public static EnumISISMTTProfile get(IArgs args) {
		return ArgTools.getEnumItem(args, META, ARG_PROFILE, META.getDefault());
	}

	protected EnumISISMTTProfile(String id) {
		super(id);
	}
}
