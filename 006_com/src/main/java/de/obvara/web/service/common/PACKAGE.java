/*
 * Exposes a message bundle and a java.util.logging logger as public constants, both looked up for
 * PACKAGE.class once, when the class initializes.
 */
package de.obvara.web.service.common;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

public class PACKAGE {
	public final static MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	public final static java.util.logging.Logger Log = LogTools.getLogger(PACKAGE.class);

}
