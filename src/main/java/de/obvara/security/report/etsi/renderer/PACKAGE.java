/*
 * Holds the message bundle of this package, looked up once through this class.
 */
package de.obvara.security.report.etsi.renderer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
