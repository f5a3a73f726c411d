/*
 * Provides one message bundle for the package, obtained once from MessageTools using this class.
 */
package de.obvara.security.tsa.datetime;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	static final public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	/**
	 * The private constructor prevents creating instances.
	 */
	private PACKAGE() {
	}

}
