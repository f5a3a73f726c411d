/*
 * Loads this package's message bundle once; DemoDevice reads its label text from it.
 */
package de.obvara.security.device.demo.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// empty
	}

}
