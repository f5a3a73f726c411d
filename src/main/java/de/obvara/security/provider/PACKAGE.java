/*
 * Package-private holder of this package's message bundle and logger, both created once at class
 * initialization and keyed by PACKAGE.class.
 */
package de.obvara.security.provider;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds this package's message bundle and logger; never instantiated.
 */
final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
	}
}
