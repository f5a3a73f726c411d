/*
 * Holds the package's shared logger and message bundle, both obtained from the tools library for
 * this class when it is loaded.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Package related resources.
 */
class PACKAGE {
	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
