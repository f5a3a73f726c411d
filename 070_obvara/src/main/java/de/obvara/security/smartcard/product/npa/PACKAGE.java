/*
 * Supplies the message bundle and logger that this package's classes share, both looked up once
 * from the PACKAGE class when the class is initialized.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Package level messages and logger.
 * 
 */
/* package */class PACKAGE {
	public final static MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
