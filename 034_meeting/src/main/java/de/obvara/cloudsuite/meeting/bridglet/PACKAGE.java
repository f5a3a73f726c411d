/*
 * Holds the message bundle that MessageTools resolves for this package.
 */
package de.obvara.cloudsuite.meeting.bridglet;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
