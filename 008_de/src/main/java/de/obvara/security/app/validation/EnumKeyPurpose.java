/*
 * Declares the key purposes used in usage validation as enumeration items, each identified by a
 * label string, with ANY as the default item. Static fields initialize in textual order, so META
 * is obtained before any item is constructed.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.MessageBundle;

/**
 * Commonly used key (certificate) purposes for usage validation
 * <p>
 */
public class EnumKeyPurpose extends EnumItem {

	// enumeration initialization
	//
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Declared ahead of the items so that getMeta has already run when the constants below are
	 * created.
	 */
	public static final EnumMeta META = getMeta(EnumKeyPurpose.class);

	public static final EnumKeyPurpose ANY = new EnumKeyPurpose("any");

	public static final EnumKeyPurpose DIGITAL_SIGNATURE = new EnumKeyPurpose(
			"digitalSignature");

	public static final EnumKeyPurpose OCSP_SIGNING = new EnumKeyPurpose("ocspSigning");

	public static final EnumKeyPurpose CRL_SIGNING = new EnumKeyPurpose("crlSigning");

	public static final EnumKeyPurpose TIMESTAMPING = new EnumKeyPurpose("timestamping");

	public static final EnumKeyPurpose AUTHENTICATION = new EnumKeyPurpose(
			"authentication");

	public static final EnumKeyPurpose ENCRYPTION = new EnumKeyPurpose("encryption");

	static {
		// Runs after all seven constants exist, because static initializers execute in textual
		// order.
		ANY.setDefault();
	}

	public EnumKeyPurpose(String label) {
		super(label);
	}

}
