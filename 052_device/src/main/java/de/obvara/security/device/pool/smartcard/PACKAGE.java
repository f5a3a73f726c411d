/*
 * Gives the classes in this package one shared message bundle and one logger, both looked up with
 * PACKAGE.class.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * The class is package-private, so only this package can reach these fields.
 */
class PACKAGE {
	static final public MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	static final public Logger Log = LogTools.getLogger(PACKAGE.class);
}
