/*
 * Decrypts data on signtrust g2 cards. The card holder's private key is selected for decryption,
 * the card deciphers the data, and the PKCS#1 type 2 padding is then stripped from the result. The
 * constructors pass their arguments unchanged to AbstractDecryptApp.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection,
			final CardFileSelector directory,
			final ICardHolderCertificateInfo certificateInfo, int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	public DecryptApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection,
			final CardFileSelector directory,
			final ICardHolderCertificateInfo[] certificateInfos,
			final int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	/**
	 * The decryption key must be selected before the decipher command, which then uses it. The
	 * card returns the block still padded, so the padding is removed in software afterwards.
	 */
	@Override
	protected byte[] basicDecrypt(byte[] encryptedDataToBeDecrypted)
			throws CardApplicationException {
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		byte[] decryptedDataToBeDecrypted = cmdPsoDecipher(
				encryptedDataToBeDecrypted).getData();
		PKCS1Type2Encoding encoding = new PKCS1Type2Encoding();
		// A padding that does not decode raises an IOException. It is wrapped so that callers only
		// see CardApplicationException.
		try {
			return encoding.decode(decryptedDataToBeDecrypted);
		} catch (IOException e) {
			throw new CardApplicationException(e);
		}
	}

}
