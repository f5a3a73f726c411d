/*
 * Gives code in this package one shared message bundle and one shared logger, both looked up for
 * this class when it is initialised.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {
	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	public static final Logger Log = LogTools
			.getLogger(PACKAGE.class);
}
