/*
 * Supplies package-wide logging and localized messages, each obtained once when the class loads,
 * for this card generation.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {
	static public final Logger Log = LogTools.getLogger(PACKAGE.class);

	/**
	 * Bundle keyed to this package.
	 */
	static public final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
