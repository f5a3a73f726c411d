package de.obvara.security.device.ais.app.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package private scope for message keys.
 */
final class PACKAGE {

    /**
     * Utilities classes should not have a public or default constructor.
     */
    private PACKAGE() {
        // Never instantiated; the class only holds the message bundle shared by this package.
        super();
    }

    /**
     * The messages of this package.
     */
    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
