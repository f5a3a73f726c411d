package de.obvara.security.certificate.library.root;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The global message locator definition for the package. Encapsulates access to
 * the message system.
 */
class PACKAGE {
	/**
	 * Message bundle for this package, resolved once when the class loads.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
