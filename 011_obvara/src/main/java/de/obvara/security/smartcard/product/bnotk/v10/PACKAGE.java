/*
 * Gives code in this and other packages one shared logger and one shared message bundle, because
 * the class is public.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

public class PACKAGE {

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

	public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

}
