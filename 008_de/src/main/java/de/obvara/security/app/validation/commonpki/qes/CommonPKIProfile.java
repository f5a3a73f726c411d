/*
 * Defines the qualification profiles QES_Auto, QES_Basic and QES_SigG as EnumItem constants and
 * makes QES_SigG the default. get reads a profile from call arguments under the name
 * "qualificationProfile", and each item carries a localized description.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.Message;
import de.obvara.tools.message.MessageBundle;

public class CommonPKIProfile extends EnumItem {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta<CommonPKIProfile> META = getMeta(CommonPKIProfile.class);

	public static final CommonPKIProfile QES_Auto = new CommonPKIProfile(
			"QES_Auto");

	public static final CommonPKIProfile QES_Basic = new CommonPKIProfile(
			"QES_Basic");

	public static final CommonPKIProfile QES_SigG = new CommonPKIProfile(
			"QES_SigG");

	public static final String ARG_QUALIFICATION_PROFILE = "qualificationProfile";

	/**
	 * Looks the argument up against META, passing null as the fallback value.
	 */
	public static CommonPKIProfile get(IArgs args) {
		return (CommonPKIProfile) ArgTools.getEnumItem(args, META,
				ARG_QUALIFICATION_PROFILE, (CommonPKIProfile) null);
	}

	static {
		// Static initializers run in textual order, so this runs after META and all three
		// constants exist.
		QES_SigG.setDefault();
	}

	private Message description;

	public CommonPKIProfile(String id) {
		super(id);
		// The message key is the id plus ".description", e.g. "QES_SigG.description", and
		// getDescription resolves it on each call.
		this.description = new Message(this, id + ".description");
	}

	public String getDescription() {
		return description.get();
	}
}
