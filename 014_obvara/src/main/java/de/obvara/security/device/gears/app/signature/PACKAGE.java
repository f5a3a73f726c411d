/*
 * Holds this package's message bundle; GearsSigner reads its error texts from it through Messages.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// Prevent instantiation
	}

}
