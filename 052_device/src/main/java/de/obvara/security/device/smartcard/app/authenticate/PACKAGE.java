/*
 * Gives this package's classes a shared logger and message bundle, each fetched once with
 * PACKAGE.class as the key.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Visible only inside this package.
 */
class PACKAGE {

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
