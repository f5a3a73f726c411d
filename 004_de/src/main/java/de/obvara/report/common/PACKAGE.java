/*
 * Holds this package's message bundle, looked up once through this class.
 */
package de.obvara.report.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
