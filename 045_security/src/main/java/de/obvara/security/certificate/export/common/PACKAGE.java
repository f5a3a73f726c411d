/*
 * Holds this package's message bundle, which MessageTools looks up once per class.
 */
package de.obvara.security.certificate.export.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
