/*
 * Provides the message bundle, looked up once, from which the signer builds its exception
 * messages.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
    static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
