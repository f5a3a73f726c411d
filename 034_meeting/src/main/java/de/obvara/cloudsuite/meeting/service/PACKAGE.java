/*
 * Holds this package's message bundle, loaded once through MessageTools.
 */
package de.obvara.cloudsuite.meeting.service;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
