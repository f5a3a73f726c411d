package de.obvara.tr3110.pace;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * A package scope utility class. It serves
 * 
 * <ul>
 * <li>as global storage place for a loggers and log helper</li>
 * </ul>
 * 
 * Declare your package scope loggers and static helpers here.
 */
class PACKAGE {

	/**
	 * Initialized once when PACKAGE loads. Every class in this package shares this logger and
	 * bundle.
	 */
	final static public Logger Log = LogTools.getLogger(PACKAGE.class);

	final static public MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
