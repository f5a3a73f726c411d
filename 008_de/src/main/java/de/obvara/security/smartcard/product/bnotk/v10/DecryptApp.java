/*
 * Decrypts data with the card's decryption key. basicDecrypt, the AbstractDecryptApp hook, first
 * sets a confidentiality-template security environment naming the private key of the current
 * card-holder certificate. It then sends the cipher in a PSO decipher command and returns the
 * response data as the plaintext.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo certificateInfo,
			int qualifier) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo, qualifier);
	}

	public DecryptApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certificateInfos,
			int qualifier) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos, qualifier);
	}

	@Override
	protected byte[] basicDecrypt(byte[] cipher) throws CardApplicationException {
		// The environment must be set before the decipher command, since that command decrypts
		// with the key chosen here. No algorithm reference is sent, unlike the signing apps.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		return cmdPsoDecipher(cipher).getData();
	}
}
