/*
 * Holds the package message bundle, loaded once through MessageTools and shared as Msg by both
 * classes.
 */
package de.obvara.security.device.pool.demo;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * A collection of internal aliases.
 */
final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
