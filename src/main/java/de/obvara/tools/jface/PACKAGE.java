/*
 * Holds this package's shared message bundle and java.util.logging logger, both obtained for this
 * class when it is loaded.
 */
package de.obvara.tools.jface;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

public class PACKAGE {

	public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
