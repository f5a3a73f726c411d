/*
 * Gives the classes of this package a shared message bundle and logger, both looked up by this
 * class when it is first loaded.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Message bundle and logger of the package.
 */
final class PACKAGE {
	static public IMessageBundle Messages;
	static {
		Messages = MessageTools.getMessageBundle(PACKAGE.class);
	}
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	/**
	 * Private, so this holder is never instantiated.
	 */
	private PACKAGE() {
	}
}
