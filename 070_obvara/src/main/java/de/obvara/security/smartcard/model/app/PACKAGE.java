/*
 * Holds the package logger and message bundle, both keyed to this class; SpeRequiredException
 * reads its localized text from Messages.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {
    public static final Logger Log = LogTools.getLogger(PACKAGE.class);

    public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);
}
