/*
 * Looks up this package's message bundle through MessageTools once, when the class is initialized.
 */
package de.obvara.security.method.ers.validation.impl.basic;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
