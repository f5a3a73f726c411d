/*
 * Offers a message bundle and a java.util.logging logger as public constants, both created for
 * PACKAGE.class once, during class initialization.
 */
package com.rentatix.instrument.help;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

public class PACKAGE {
	public final static MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	public final static java.util.logging.Logger Log = LogTools.getLogger(PACKAGE.class);

}
