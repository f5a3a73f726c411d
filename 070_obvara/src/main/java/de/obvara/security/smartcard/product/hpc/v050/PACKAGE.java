/*
 * Holds this package's message bundle. It is loaded once, when the class is initialised, and is
 * keyed by the class itself.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

class PACKAGE {

	/**
	 * The package's message resources.
	 */
	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
