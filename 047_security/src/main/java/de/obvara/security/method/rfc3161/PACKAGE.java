/*
 * Provides the message bundle that this package's classes share for localized text.
 */
package de.obvara.security.method.rfc3161;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
