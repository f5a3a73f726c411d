/*
 * Holds the message bundle of this package, which CommonAppFactory uses for the QES PIN and PUK
 * labels.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

class PACKAGE {

	static final public MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
