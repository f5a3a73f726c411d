/*
 * Holds this package's message bundle, fetched once when the class loads.
 */
package de.obvara.security.report.oasis.renderer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

 class PACKAGE {
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
