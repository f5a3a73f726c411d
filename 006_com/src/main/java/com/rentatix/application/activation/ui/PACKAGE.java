/*
 * Holds one message bundle and one java.util.logging logger as static finals, each obtained for
 * PACKAGE.class when the class first initializes.
 */
package com.rentatix.application.activation.ui;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

public class PACKAGE {
	public final static MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	public final static java.util.logging.Logger Log = LogTools.getLogger(PACKAGE.class);

}
