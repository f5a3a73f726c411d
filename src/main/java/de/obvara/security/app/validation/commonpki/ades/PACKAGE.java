/*
 * Holds this package's shared message bundle; the private constructor prevents any instance.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
