package de.obvara.security.certificate.creation;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

/**
 * Holds this package's message bundle (old style, as 070's DefaultCertificateSigner reads it).
 */
class PACKAGE {

	public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
