/*
 * Holds the package-wide Logger and MessageBundle, both created once when the class is initialized
 * and keyed to this class.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {
	public final static Logger Log = LogTools.getLogger(PACKAGE.class);

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
