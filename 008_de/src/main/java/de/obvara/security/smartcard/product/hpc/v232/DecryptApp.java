/*
 * Decryption application that selects the active holder certificate's private key with an MSE SET
 * and then deciphers the whole input with a PSO decipher command, returning the response data.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

	protected DecryptApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector selector,
			ICardHolderCertificateInfo[] certificateInfos, int kfpc)
			throws CardApplicationException {
		// kfpc is handed to AbstractDecryptApp unchanged; the factory passes -1.
		super(cardProduct, cardConnection, selector, certificateInfos, kfpc);
	}

	/**
	 * keyReference is taken from the private key info of the active holder
	 * certificate.
	 */
	protected byte[] basicDecrypt(byte[] data) throws CardApplicationException {
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// Offset 0 and data.length send the entire array in one decipher command.
		return cmdPsoDecipher(data, 0, data.length).getData();
	}
}
