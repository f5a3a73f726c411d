package de.obvara.security.certificate.common;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Holds this package's message bundle and logger (old style, as the certificate validators read them).
 */
class PACKAGE {

	public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
	}
}
