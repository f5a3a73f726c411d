/*
 * Deciphers data on the card with a card holder's private key. basicDecrypt uses the CT variant of
 * MSE set to set the key reference and algorithm reference 0x02, then runs PSO decipher on the
 * given data and returns the response data.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector rootDirectory, ICardHolderCertificateInfo info,
			int pinId) {
		super(cardProduct, connection, rootDirectory, info, pinId);
	}

	public DecryptApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector rootDirectory,
			ICardHolderCertificateInfo[] infos, int pinId) {
		super(cardProduct, connection, rootDirectory, infos, pinId);
	}

	@Override
	protected byte[] basicDecrypt(byte[] data) throws CardApplicationException {
		// The MSE set must come before PSO decipher so the card uses the key referenced by the
		// current certificate's private key info.
		cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x02);
		return cmdPsoDecipher(data).getData();
	}
}
