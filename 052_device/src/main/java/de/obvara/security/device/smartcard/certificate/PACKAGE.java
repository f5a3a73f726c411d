/*
 * Shares a logger and a message bundle among this package's classes; both are static final fields
 * set when the class is initialized.
 */
package de.obvara.security.device.smartcard.certificate;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
