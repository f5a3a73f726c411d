/*
 * Shares a message bundle and a logger, both looked up with PACKAGE.class, among the classes of
 * this package.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * 
 * Local constants
 */
class PACKAGE {
	/**
	 * This field is static but not final, so code in this package can assign a different bundle.
	 */
	static public MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	static final public Logger Log = LogTools.getLogger(PACKAGE.class);
}
