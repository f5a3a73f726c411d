package de.obvara.security.method.ers;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The localization bundle for this package
 *
 * @see MessageTools
 */
class PACKAGE {

    /**
     * The localization bundle for this package
     *
     * @see MessageTools
     */
    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
