/*
 * Holds the message bundle that MessageTools looks up for this package through its PACKAGE class.
 */
package de.obvara.security.certificate.library.monitor;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

@SuppressWarnings("all")
class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
