/*
 * Enumerates validity models, two of which carry an OID. lookupItem maps an OID back to its item
 * by scanning the items of META. Each label also selects a message for the item, and
 * HYBRID_FALLBACK is the default.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.Message;
import de.obvara.tools.message.MessageBundle;

/**
 * The collecting of certificate path building and validation attempts for
 * validating certificate expiration and revocation status.
 * <p>
 */
public class EnumValidityModel extends EnumItem {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = getMeta(EnumValidityModel.class);

	public static final EnumValidityModel CHAIN = new EnumValidityModel("chain",
			"1.3.6.1.4.1.8301.3.5.1");

	public static final EnumValidityModel SHELL = new EnumValidityModel("shell",
			"1.3.6.1.4.1.8301.3.5.2");

	public static final EnumValidityModel HYBRID = new EnumValidityModel("hybrid");

	public static final EnumValidityModel SHELL_FALLBACK = new EnumValidityModel("shellFallback");

	public static final EnumValidityModel HYBRID_FALLBACK = new EnumValidityModel("hybridFallback");

	static {
		HYBRID_FALLBACK.setDefault();
	}

	/**
	 * Linear search over all items. Items without an OID never match, and an unknown OID returns
	 * null. A null oid throws NullPointerException at equals.
	 */
	public static EnumValidityModel lookupItem(String oid) {
		for (EnumItem item : META.getItems()) {
			EnumValidityModel valModel = (EnumValidityModel) item;
			if (oid.equals(valModel.getOID())) {
				return valModel;
			}
		}
		return null;
	}

	private String oid;

	public EnumValidityModel(String label) {
		// The message key is the label with a prefix, so "shell" gives
		// "EnumValidityModel.Label_shell".
		super(label, new Message(Msg, "EnumValidityModel.Label_" + label));
	}

	public EnumValidityModel(String label, String oid) {
		// The one-argument constructor runs first, so the message exists before the OID is stored.
		this(label);
		this.oid = oid;
	}

	public String getOID() {
		return oid;
	}
}
