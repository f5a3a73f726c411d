/*
 * Produces authentication signatures with the card-holder's private key. The hash is padded to a
 * PKCS#1 type 1 block and run through the card's decipher command, which performs the raw
 * private-key operation. The base authenticate application calls basicSign and
 * getAuthenticationPath.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector applicationFS,
			ICardHolderCertificateInfo cardHolderCertificateInfo, int localId) {
		super(cardProduct, cardConnection, applicationFS,
				cardHolderCertificateInfo, localId);
	}

	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector applicationFS,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos, int localId) {
		super(cardProduct, cardConnection, applicationFS,
				cardHolderCertificateInfos, localId);
	}

	@Override
	protected byte[] basicSign(byte[] hashedMessage)
			throws CardApplicationException {
		// Padding to the key's bit size keeps the block as long as the modulus, and an encoding
		// IOException is rethrown as CardApplicationException.
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		encoding.setIntendedLengthBits(getCardHolderCertificate()
				.getKeyBitSize());
		byte[] encoded;
		try {
			encoded = encoding.encode(hashedMessage);
		} catch (IOException e) {
			throw new CardApplicationException(e);
		}
		// Selecting the key by its reference must come before the decipher command, or the card
		// would not know which key to use.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdPsoDecipher(encoded).getData();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		// The authentication path is the directory recorded for the private key in its key info.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}
}
