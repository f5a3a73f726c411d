/*
 * Static holder for this package's shared message bundle and logger; both fields are resolved
 * once, keyed by this class, when it is first loaded.
 */
package de.obvara.security.app.decryption;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds this package's message bundle and logger; never instantiated.
 */
final class PACKAGE {

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
	}
}
