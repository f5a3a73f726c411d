/*
 * Holds the message bundle that the activities in this package use for their texts.
 */
package de.obvara.security.signme.activity;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
