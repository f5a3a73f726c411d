/*
 * Decrypts data with the card holder's private key. The key reference is set in the security
 * environment, and the ciphertext is then sent in a decipher command whose response data is the
 * plaintext result.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Application to decrypt data with the card holder's private key.
 */
public class DecryptApp extends AbstractDecryptApp {

	/**
	 * The restriction count goes to the superclass as given; the factory in this package passes
	 * -1.
	 */
	public DecryptApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	public DecryptApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	@Override
	protected byte[] basicDecrypt(byte[] message) throws CardApplicationException {
		// This call must come before the decipher command, because that command carries only the
		// data and names no key itself.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdPsoDecipher(message).getData();
	}
}
