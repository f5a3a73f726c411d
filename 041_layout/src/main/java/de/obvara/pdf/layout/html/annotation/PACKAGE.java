package de.obvara.pdf.layout.html.annotation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holds the message bundle of this package; it cannot be instantiated.
 */
final class PACKAGE {
	/**
	 * The message bundle for this package
	 */
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Utility classes have no default constructor.
	 */
	private PACKAGE() {
		// no instances
	}

}
