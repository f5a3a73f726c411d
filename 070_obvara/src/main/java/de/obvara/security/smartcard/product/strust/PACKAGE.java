/*
 * Loads this package's message bundle once and shares it; QSignApp reads its error texts from it.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

class PACKAGE {
	public static final MessageBundle	Messages	= MessageBundleTools
															.getMessageBundle(PACKAGE.class);

}
