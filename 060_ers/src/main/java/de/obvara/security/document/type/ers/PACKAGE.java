/*
 * Holds the message bundle that this package's classes use for localized labels and texts.
 */
package de.obvara.security.document.type.ers;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
