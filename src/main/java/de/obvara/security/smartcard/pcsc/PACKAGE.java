/*
 * Holds the logger and message bundle shared by this package's classes, both created once when the
 * class is first loaded.
 */
package de.obvara.security.smartcard.pcsc;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Package logger and the package message bundle.
 */
class PACKAGE {
	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);
}
