package de.obvara.security.smartcard.model.app;

import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.MessageBundle;

/**
 * If a secured operation has been attempted and the SE is set up in a way to
 * require a Secure Messaging operation.
 */
public class SpeRequiredException extends CardApplicationException {

    private static final MessageBundle Msg = PACKAGE.Messages;

    private static final long serialVersionUID = 1L;

    public SpeRequiredException() {
        super(0x6f, 0);
        // The cause is set here, so any later initCause call on this instance throws
        // IllegalStateException.
        initCause(new KnownReason());
    }

    @Override
    public String getLocalizedMessage() {
        // The text comes only from the package bundle and ignores the codes passed to the
        // superclass.
        return Msg.getString("SpeRequiredException.message");
    }
}
