/*
 * Holds one static message bundle, obtained once by passing this class to the message tools.
 */
package de.obvara.security.signme.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
