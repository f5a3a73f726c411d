/*
 * Holds the package's message bundle and logger, both obtained for this class; the private
 * constructor prevents instances.
 */
package de.obvara.security.identity;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

final class PACKAGE {

	static public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
	}

}
