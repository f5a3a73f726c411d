/*
 * Holds the message bundle for this package; the private constructor blocks instantiation.
 */
package de.obvara.document.type.image;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
