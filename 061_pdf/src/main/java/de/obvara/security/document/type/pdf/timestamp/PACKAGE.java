package de.obvara.security.document.type.pdf.timestamp;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package scope messages.
 */
final class PACKAGE {
	/**
	 * Never instantiated; only the static Messages field is meant to be used.
	 */
	private PACKAGE() {
	}

	/** The message bundle for this package. */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
