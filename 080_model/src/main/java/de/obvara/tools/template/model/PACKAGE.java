/*
 * Exposes one shared message bundle, fetched from MessageTools with this class as key when the
 * class initializes.
 */
package de.obvara.tools.template.model;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
    private PACKAGE() {
    }

    public final static IMessageBundle Messages = MessageTools
            .getMessageBundle(PACKAGE.class);
}
