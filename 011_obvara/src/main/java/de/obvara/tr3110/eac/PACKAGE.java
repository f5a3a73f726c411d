package de.obvara.tr3110.eac;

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
	 * Keyed on this package's own PACKAGE.class, so it is separate from the same-named loggers
	 * elsewhere.
	 */
	static final public Logger Log = LogTools.getLogger(PACKAGE.class);

	static final public MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
