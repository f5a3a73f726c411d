/*
 * Holds the message bundle that this package loads through MessageTools, keyed by this class.
 */
package de.obvara.cloudsuite.meeting.demo;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
