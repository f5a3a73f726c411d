/*
 * Gives code in this package one message bundle and one java.util.logging logger, both resolved
 * from PACKAGE.class at class initialization.
 */
package de.obvara.security.method.pkcs7.decryption;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);
}
