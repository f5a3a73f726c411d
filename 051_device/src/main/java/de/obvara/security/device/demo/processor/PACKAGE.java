/*
 * Loads the message bundle for the processor package once and holds it in a final field.
 */
package de.obvara.security.device.demo.processor;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
