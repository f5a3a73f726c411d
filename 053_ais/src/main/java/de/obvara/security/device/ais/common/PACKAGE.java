/*
 * Supplies this package's message bundle, from which AisEnvironment reads its error texts.
 */
package de.obvara.security.device.ais.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
