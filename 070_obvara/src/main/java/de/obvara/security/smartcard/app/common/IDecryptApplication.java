package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

/**
 * The decryption application.
 * 
 */
public interface IDecryptApplication extends ICardHolderApplication {
    /**
     * Decrypt the data using the card holders key(s).
     * 
     * @param encryptedData
     *            The data to decrypt
     * @return The decrypted data
     * @throws CardApplicationException
     */
    byte[] decrypt(byte[] encryptedData) throws CardApplicationException;
}
