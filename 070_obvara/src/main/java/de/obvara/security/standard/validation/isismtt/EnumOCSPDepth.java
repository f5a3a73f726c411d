package de.obvara.security.standard.validation.isismtt;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.MessageBundle;

public class EnumOCSPDepth extends EnumItem {
	/**
	 * Must be declared before the constants, because the constructor reads it during static
	 * initialization.
	 */
	private final static MessageBundle Msg = PACKAGE.Messages;
	public static final EnumMeta META = getMeta(EnumOCSPDepth.class);

	/**
	 * Only end entity certificates are checked (only allowed for end entity
	 * certificate validation)
	 */
	public static final EnumOCSPDepth EE_ONLY = new EnumOCSPDepth("eeOnly");

	/**
	 * Every certificate in the path to the trust anchor is checked.
	 */
	public static final EnumOCSPDepth EE_CHAIN = new EnumOCSPDepth("eeChain");
	static {
		// Marks EE_CHAIN as the default right after it is created.
		EE_CHAIN.setDefault();
	}

	/**
	 * Full OCSP checking of the stored preferences.
	 */
	public static final EnumOCSPDepth FULL = new EnumOCSPDepth("full");

	public EnumOCSPDepth(String name) {
		// The label key is the prefix plus the name, for example "EnumOCSPDepth.Label_full".
		super(name, Msg.getString("EnumOCSPDepth.Label_" + name));
	}

}
