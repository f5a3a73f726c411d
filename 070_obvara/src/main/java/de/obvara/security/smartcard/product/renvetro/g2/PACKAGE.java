package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Provides the package-wide logger and message bundle, both keyed by this class.
 */
class PACKAGE {

	/**
	 * The Logger instance to be used.
	 */
	static public final Logger Log = LogTools.getLogger(PACKAGE.class);

	/**
	 * MessageBundle instance to be used
	 */
	static public final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
