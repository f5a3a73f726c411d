/*
 * Holds this package's message bundle, looked up through PACKAGE.class once, when the class
 * initializes.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

class PACKAGE {
	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);
}
