/*
 * Gives code in this package one shared message bundle, looked up for this class.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

class PACKAGE {

	public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

}
