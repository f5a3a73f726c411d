/*
 * Holds the message bundle and logger that code in this package shares, each created once and
 * keyed by this class.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

@SuppressWarnings("all")
public class PACKAGE {

	public static final MessageBundle Messages = MessageBundleTools
			.getMessageBundle(PACKAGE.class);

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
