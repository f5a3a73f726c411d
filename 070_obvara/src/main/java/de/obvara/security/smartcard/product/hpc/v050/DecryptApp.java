/*
 * Decrypts data with the card holder's private key on the card. basicDecrypt first sets the key
 * reference from the holder certificate's private key info through an MSE command. It then sends
 * the whole input in one PSO DECIPHER command and returns the response data.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

    protected DecryptApp(ICardProduct product, ICardConnection connection,
            CardFileSelector directorySelector,
            ICardHolderCertificateInfo certificateInfo, int passwordRefNumber) throws CardApplicationException {
        super(product, connection, directorySelector, certificateInfo,
                passwordRefNumber);
    }

    @Override
    protected byte[] basicDecrypt(byte[] bytes) throws CardApplicationException {
        // The key reference must be set before the decipher call so that the card deciphers with
        // this certificate's key.
        cmdMseSetKeyRefCT(
                getCardHolderCertificate().getPrivateKeyInfo()
                        .getReference());
        return cmdPsoDecipher(bytes, 0, bytes.length).getData();
    }
}
