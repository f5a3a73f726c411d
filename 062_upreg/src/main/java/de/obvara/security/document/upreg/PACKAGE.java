/*
 * Exposes the message bundle that this package uses for its localized error texts.
 */
package de.obvara.security.document.upreg;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	@SuppressWarnings("unused")
	private PACKAGE() {
		super();
	}
}
