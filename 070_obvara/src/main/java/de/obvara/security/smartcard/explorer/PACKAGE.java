/*
 * Holds the package-wide logger and message bundle, each created once when the class loads and
 * keyed on this class; CardletPanel takes its logger from here.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

/**
 * Common Package context definition for the runtime system.
 * 
 */
/* package */class PACKAGE {

    static public final Logger Log = LogTools.getLogger(PACKAGE.class);

    static public final MessageBundle Messages = MessageBundleTools
            .getMessageBundle(PACKAGE.class);

    /* package */PACKAGE() {
        super();
    }

}
