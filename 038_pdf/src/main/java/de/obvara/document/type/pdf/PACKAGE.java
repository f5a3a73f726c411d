package de.obvara.document.type.pdf;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Access to package wide resources.
 * 
 */
final class PACKAGE {

	/**
	 * Message bundle for this package, looked up relative to this class.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// intentionally blank
	}
}
