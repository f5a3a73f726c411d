package de.obvara.security.method.ers.validation.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Convenience class for accessing message bundle.
 */
class PACKAGE {

	/**
	 * The {@link IMessageBundle} for validation messages in this package.
	 * 
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
