package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package level access to the message bundle.
 * 
 */
class PACKAGE {

	/**
	 * Bundle is looked up once, keyed by this package's class.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
