/*
 * Provides this package's message bundle, looked up through this class.
 */
package de.obvara.security.device.ais.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
