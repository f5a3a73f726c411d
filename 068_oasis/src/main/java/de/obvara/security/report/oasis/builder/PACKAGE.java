package de.obvara.security.report.oasis.builder;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holds the package's message bundle, looked up through this class.
 */
class PACKAGE {

	/**
	 * The message bundle for internationalized messages.
	 */
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
