/*
 * Authenticates with the health professional card. It selects the cardholder key for internal
 * authentication and sends an internal authenticate command, returning the response data as the
 * signature. The signature restriction it receives is passed through to the base class unchanged.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The authentication application of a health professional card.
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

    protected AuthenticateApp(ICardProduct cardProduct,
            ICardConnection cardConnection, CardFileSelector directory,
            ICardHolderCertificateInfo certificateInfo, int qSigRestriction) throws CardApplicationException {
        super(cardProduct, cardConnection, directory, certificateInfo,
                qSigRestriction);
    }

    @Override
    protected byte[] basicSign(byte[] data) throws CardApplicationException {
        // Response length in bytes from the key size, e.g. 2048 bits give 256; a size not
        // divisible by 8 is rounded down by the integer division.
        int outLen = getCardHolderCertificate().getKeyBitSize() / 8;
        cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo()
                .getReference());
        return cmdInternalAuthenticate(data, outLen).getData();
    }
}
