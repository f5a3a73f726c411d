/*
 * Package-private holder of this package's message bundle, obtained through MessageTools when the
 * class initializes.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
