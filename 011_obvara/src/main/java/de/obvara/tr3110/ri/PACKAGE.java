package de.obvara.tr3110.ri;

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
	 * Bound to this package's PACKAGE.class, so messages resolve per package, not globally.
	 */
	final static public Logger Log = LogTools.getLogger(PACKAGE.class);

	final static public MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
