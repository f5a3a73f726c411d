/*
 * Package-wide message bundle, obtained from MessageTools with this class as the key.
 */
package de.obvara.security.certificate.library.core;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
