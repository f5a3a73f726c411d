/*
 * Exposes one message bundle and one logger as public static finals; both are looked up for
 * PACKAGE.class once, at class initialization.
 */
package de.obvara.biz.ws.server.onlineactivation;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

public class PACKAGE {
	public final static MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	public final static java.util.logging.Logger Log = LogTools.getLogger(PACKAGE.class);

}
