/*
 * Exposes a message bundle and logger as public constants for this package, both fetched during
 * class initialization with PACKAGE.class as the key.
 */
package de.obvara.stage.signlive.toolbox;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

public class PACKAGE {

	static public final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	static public final Logger Log = LogTools.getLogger(PACKAGE.class);

}
