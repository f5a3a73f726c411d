/*
 * Non-instantiable holder of the message bundle loaded once for this package.
 */
package de.obvara.security.processor.timestamp;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	private PACKAGE() {
		// NOP
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
