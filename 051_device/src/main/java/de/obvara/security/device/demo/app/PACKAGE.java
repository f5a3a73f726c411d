/*
 * Holds this package's message bundle, loaded once at class initialisation; the private
 * constructor prevents instances.
 */
package de.obvara.security.device.demo.app;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// no instances allowed
	}

}
