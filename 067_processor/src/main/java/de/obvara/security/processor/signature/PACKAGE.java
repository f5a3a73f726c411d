/*
 * Holds this package's message bundle, looked up once through the PACKAGE class.
 */
package de.obvara.security.processor.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {

	}

	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
