/*
 * Loads the localized message bundle for this package once, when the class is initialised.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

/**
 * Localized messages for this package.
 */
public class PACKAGE {

	final static public MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
