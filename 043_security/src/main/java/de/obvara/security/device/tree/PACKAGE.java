/*
 * Package-private holder for the tree package's message bundle and logger, both looked up once by
 * keying on this class.
 */
package de.obvara.security.device.tree;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

final class PACKAGE {
	static public IMessageBundle Messages;
	static {
		Messages = MessageTools.getMessageBundle(PACKAGE.class);
	}
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
	}
}
