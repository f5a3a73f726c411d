/*
 * Provides this package's classes with one logger and one message bundle, both created once when
 * PACKAGE is initialized.
 */
package de.obvara.security.device.smartcard.app.signing;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Not public, so other packages cannot use these fields.
 */
class PACKAGE {

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
