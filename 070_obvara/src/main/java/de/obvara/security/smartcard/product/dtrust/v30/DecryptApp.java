/*
 * Decrypts with the card's private key. basicDecrypt uses MSE SET to select the cardholder
 * certificate's private-key reference for deciphering and runs PSO DECIPHER on the cipher text. It
 * then removes the PKCS#1 type 2 padding from the card's output and returns the recovered data.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int qsigRestriction) {
		super(cardProduct, connection, directory, cardHolderCertificateInfo,
				qsigRestriction);
	}

	public DecryptApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int qsigRestriction) {
		super(cardProduct, connection, directory, cardHolderCertificateInfos,
				qsigRestriction);
	}

	@Override
	protected byte[] basicDecrypt(byte[] cipher) throws CardApplicationException {
		// The key must be selected before PSO DECIPHER, because the card deciphers with the key
		// the current security environment names.
		cmdMseSetKeyRefCT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference());
		byte[] tmp = cmdPsoDecipher(cipher).getData();

		// remove PKCS#1 type 2 padding
		PKCS1Type2Encoding encoding = new PKCS1Type2Encoding();
		// If the decoder rejects the block with an IOException, that exception is rethrown wrapped
		// in CardApplicationException, the only checked exception basicDecrypt declares.
		try {
			return encoding.decode(tmp);
		} catch (IOException e) {
			throw new CardApplicationException(e);
		}
	}
}
