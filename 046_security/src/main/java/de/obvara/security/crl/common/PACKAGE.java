package de.obvara.security.crl.common;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {

	/**
	 * Messages from this package (NLS version)
	 */
	public final static MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

	/**
	 * The {@link Logger} for this package
	 */
	final static public Logger Log = LogTools.getLogger(PACKAGE.class);

}
