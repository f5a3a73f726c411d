/*
 * Holds the package's shared logger and message bundle, both keyed on this class; the card product
 * reads its PIN labels from Messages.
 */
package de.obvara.security.smartcard.product.quovadis;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {
	static public final Logger Log = LogTools.getLogger(PACKAGE.class);

	static public final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
