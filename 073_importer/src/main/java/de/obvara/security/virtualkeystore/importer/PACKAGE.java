package de.obvara.security.virtualkeystore.importer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Message accessor
 */
class PACKAGE {

	/**
	 * Message accessor
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
