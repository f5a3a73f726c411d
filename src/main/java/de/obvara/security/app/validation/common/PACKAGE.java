/*
 * Gives this package's classes one message bundle, looked up once by this class.
 */
package de.obvara.security.app.validation.common;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

class PACKAGE {

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

}
