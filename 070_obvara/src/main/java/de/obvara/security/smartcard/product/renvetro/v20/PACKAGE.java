/*
 * Holds one logger and one message bundle for this package, both looked up once, keyed on this
 * class.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
