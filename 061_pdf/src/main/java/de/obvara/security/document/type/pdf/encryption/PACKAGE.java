/*
 * Holds this package's message bundle, which MessageTools fetches once when the class loads.
 */
package de.obvara.security.document.type.pdf.encryption;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Message accessor
 * 
 */
final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
