/*
 * Holds the package message bundle, loaded once when the class initialises.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
