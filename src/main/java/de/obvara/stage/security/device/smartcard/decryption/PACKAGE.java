/*
 * Shared message bundle and logger of the decryption package, both created once by static
 * initialisers keyed to this class.
 */
package de.obvara.stage.security.device.smartcard.decryption;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

public class PACKAGE {

	static public final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	static public final Logger Log = LogTools.getLogger(PACKAGE.class);

}
