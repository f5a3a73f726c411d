/*
 * Holds this package's message bundle, fetched once through MessageTools; the private constructor
 * prevents instances.
 */
package de.obvara.tools.ntp.auth;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// this is constants only
	}

}
