/*
 * Provides this package's message bundle, looked up once when the class is initialized.
 */
package de.obvara.security.device.pronext.client;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
