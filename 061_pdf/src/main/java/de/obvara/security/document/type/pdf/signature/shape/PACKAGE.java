package de.obvara.security.document.type.pdf.signature.shape;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package scope messages.
 */
final class PACKAGE {
	/** The message bundle for this package. */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Never instantiated; the class only holds the static message bundle.
	 */
	private PACKAGE() {
	}

}
