/*
 * Holds the package-wide logger and message bundle, both created once when the class loads and
 * keyed to this class.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {
	/**
	 * The package bound logger instance.
	 * 
	 */
	final static public Logger Log = LogTools.getLogger(PACKAGE.class);

	/**
	 * Shared source of localized texts for this package.
	 */
	final static public MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
