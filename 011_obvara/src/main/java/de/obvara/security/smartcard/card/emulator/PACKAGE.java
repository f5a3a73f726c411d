/*
 * Holds this package's shared logger and message bundle, each obtained once during class
 * initialization by passing this class to the logging and message tools.
 */
package de.obvara.security.smartcard.card.emulator;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Package utilities
 * 
 */
class PACKAGE {
	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	public final static MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
