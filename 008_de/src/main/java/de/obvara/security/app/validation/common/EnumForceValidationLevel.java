/*
 * Defines the three levels the extended validators use to decide whether cached validation results
 * are reused: full, none and signatureOnly, with NONE marked as the enumeration's default.
 */
package de.obvara.security.app.validation.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.MessageBundle;

public class EnumForceValidationLevel extends EnumItem {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = getMeta(EnumForceValidationLevel.class);

	public static final EnumForceValidationLevel FULL = new EnumForceValidationLevel(
			"full");
	public static final EnumForceValidationLevel NONE = new EnumForceValidationLevel(
			"none");
	public static final EnumForceValidationLevel SIGNATURE_ONLY = new EnumForceValidationLevel(
			"signatureOnly");
	static {
		// This runs after all three constants are initialised, so NONE already exists when it is
		// made the default.
		NONE.setDefault();
	}

	public EnumForceValidationLevel(String id) {
		super(id);
	}

}
