/*
 * Decryption application: AbstractDecryptApp handles setup, and basicDecrypt selects the private
 * key of the current cardholder certificate and lets the card decipher the input with it.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct product, ICardConnection cardConnection, CardFileSelector root,
			ICardHolderCertificateInfo certificateInfo, int keyReference)
			throws CardApplicationException {
		super(product, cardConnection, root, certificateInfo, keyReference);
	}

	public DecryptApp(ICardProduct product, ICardConnection cardConnection, CardFileSelector root,
			ICardHolderCertificateInfo[] certificateInfo, int keyReference)
			throws CardApplicationException {
		super(product, cardConnection, root, certificateInfo, keyReference);
	}

	@Override
    protected byte[] basicDecrypt(byte[] input) throws CardApplicationException {
		// Confidentiality template (CT) with algorithm reference 2; this must come before PSO
		// DECIPHER, which uses the key set here.
		cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate().getPrivateKeyInfo().getReference(), 2);
		ResponseAPDU response = cmdPsoDecipher(input);
		// The deciphered bytes are the response data, returned without further processing.
		return response.getData();
	}
}
