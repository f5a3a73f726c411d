/*
 * Produces authentication signatures with one cardholder key. The PKCS#1 type 1 block is built on
 * the host, and the card applies its private-key operation through PSO DECIPHER. Both constructors
 * pass everything to AbstractAuthenticateApp unchanged. The key directory of the current
 * cardholder certificate is returned as the authentication path.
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
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo cardHolderCertificateInfo, int securityStatus)
			throws CardApplicationException {
		super(cardProduct, cardConnection, path, cardHolderCertificateInfo,
				securityStatus);
	}

	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int securityStatus) throws CardApplicationException {
		super(cardProduct, cardConnection, path, cardHolderCertificateInfos,
				securityStatus);
	}

	@Override
	protected byte[] basicSign(byte[] message)
			throws CardApplicationException {
		PKCS1Type1Encoding pkcs1Pad = new PKCS1Type1Encoding();
		// The block length comes from the certificate key size. For example, a 1024-bit key gives
		// a 128-byte block: 00 01, FF filler, 00, then the message.
		pkcs1Pad.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
		byte[] padded;
		try {
			padded = pkcs1Pad.encode(message);
		} catch (IOException e) {
			// A padding failure, such as input longer than the block allows, surfaces as a
			// CardApplicationException.
			throw CardApplicationException.create(e);
		}
		// The key has to be selected by MSE before PSO DECIPHER, because the decipher step uses
		// the key this command sets.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		return cmdPsoDecipher(padded).getData();
	}
	
	@Override
	protected CardFileSelector getAuthenticationPath() {
		// Authentication is tied to the directory in which the private key lies.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

}
