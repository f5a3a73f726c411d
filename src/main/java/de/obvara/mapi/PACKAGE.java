/*
 * Holds this package's message bundle, looked up once by class when the class initializes.
 */
package de.obvara.mapi;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

public class PACKAGE {

	static public final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
