/*
 * Holds one message bundle and one logger, each looked up by this class when it is first
 * initialized, for use only within this package.
 */
package com.rentatix.api.launcher;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Package internal access to messages
 * 
 * 
 */
class PACKAGE {
	public final static MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	public final static Logger Log = LogTools.getLogger(PACKAGE.class);
}
