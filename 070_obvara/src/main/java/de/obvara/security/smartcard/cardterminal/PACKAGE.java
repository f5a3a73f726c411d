/*
 * Holds the logger and the message bundle shared across this package, each obtained once from the
 * tools, keyed on this class.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {

    public static final Logger Log = LogTools.getLogger(PACKAGE.class);

    public static final MessageBundle Messages = MessageBundleTools
            .getMessageBundle(PACKAGE.class);

}
